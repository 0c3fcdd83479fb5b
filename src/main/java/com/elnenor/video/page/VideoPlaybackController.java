/*
 * Keeps a background-music MediaPlayer in step with a TimelinePlayer that plays a list of video
 * clips, and toggles the thumbnail and seek bar as the processing mode changes. Seek, play, pause,
 * stop and mode changes go to the timeline and also pass through seekMusic, playMusic or
 * pauseMusic. Those methods map a timeline position to a music offset: they add the current clip's
 * start in edit modes and the music start time, then wrap by the track's duration. The timeline,
 * seek bar, thumbnail, music player and clip list are fields assigned outside the constructor. The
 * constructor only fills in the music info, the mode and the default beauty values for the user
 * mode.
 */
package com.elnenor.video.page;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.setting.AppUserMode;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoMusic.MusicSaveInfo;
import com.elnenor.videosupportlibs.ProcessMode;

import image.zoom.TimelinePlayer;
import app.transition.widget.TransitionSeekBar;

import java.util.List;

public class VideoPlaybackController {
    public TimelinePlayer timeline;
    public VideoInfo currentVideo;
    protected ImageView thumbnailView;
    public TransitionSeekBar seekBar;
    /**
     * Clip list read by the timing helpers. setVideoInfos replaces its contents in place, so a
     * list must already be assigned before that call.
     */
    public List<VideoInfo> videoInfos;
    public boolean enabled;
    /**
     * Starts as Normal. Change it only through setProcessMode so that the music, the seek bar and
     * the edit-mode offsets follow.
     */
    private ProcessMode processMode;
    public MediaPlayer musicPlayer;
    /**
     * Starts out as the same object as defaultMusicInfo, so edits to one show in the other until
     * this field is reassigned. With a null mMusicPath, each music method leaves the player alone.
     */
    public MusicSaveInfo musicInfo;
    public MusicSaveInfo defaultMusicInfo;
    /**
     * Starts false. When updatePlayback is called without restart, the timeline resumes only while
     * this is true.
     */
    public boolean controlsVisible;
    protected boolean ready;
    /**
     * While true, showThumbnail leaves the thumbnail hidden.
     */
    protected boolean paused;
    /** Set once the timeline has started playing. */
    public boolean hasStarted;
    /** While the user drags the trim range, the music stays paused. */
    private boolean seeking;
    /**
     * Built once in the constructor and not null after it, which getBeautyData relies on.
     */
    private IBeautyData beautyData;

    public VideoPlaybackController(@NonNull AppUserMode appUserMode) {
        ShareData.PxToDpi_xhdpi(72 + 8);
        defaultMusicInfo = new MusicSaveInfo();
        musicInfo = defaultMusicInfo;
        processMode = ProcessMode.Normal;
        controlsVisible = false;
        // Female mode starts from the female default shape and any other mode from the male one.
        // Teeth whitening and clarity are zeroed. When the defaults factory returns null,
        // smoothing and whitening fall back to the constants given here: 35 and 25, or 35 and 0.4.
        if (appUserMode == AppUserMode.female) {
            ShapeData2 data = BeautyDefaults.createShapeData39();
            beautyData = new ShapeData2();
            ((ShapeData2) beautyData).setTeethWhitening(0f);
            ((ShapeData2) beautyData).setClarityAlpha(0f);
            ((ShapeData2) beautyData).setSmoothSkin(data == null ? 35 : data.getSmoothSkin());
            ((ShapeData2) beautyData).setSkinWhitening(data == null ? 25 : data.getSkinWhitening());
        } else {
            ShapeDataMale2 data = BeautyDefaults.createMaleShape45();
            beautyData = new ShapeDataMale2();
            ((ShapeDataMale2) beautyData).setTeethWhitening(0f);
            ((ShapeDataMale2) beautyData).setClarityAlpha(0f);
            ((ShapeDataMale2) beautyData).setSmoothSkin(data == null ? 35 : data.getSmoothSkin());
            ((ShapeDataMale2) beautyData).setSkinWhitening(data == null ? 0.4f : data.getSkinWhitening());
        }

    }

    /**
     * The context is not read. The timeline and the clip list must be set before this call, and
     * musicPlayer must be set too when a music path is present.
     */
    public void initialize(Context context) {
        prepareMusic();
    }

    /**
     * Copies into the existing list rather than keeping the caller's, then passes the ratio code
     * on to the timeline.
     */
    public void setVideoInfos(List<VideoInfo> videos, int ratio) {
        videoInfos.clear();
        videoInfos.addAll(videos);
        timeline.setPlayRatio(ratio);
    }


    public void seekTo(long milliseconds) {
        seekTo(milliseconds, false);
    }

    public void seekTo(long milliseconds, boolean snap) {
        seekTo(milliseconds, snap, true);
    }

    /**
     * The music is moved first, then the thumbnail is hidden, then the timeline is sought. Only
     * CLIP mode with snap set uses the two-argument timeline seek with 0 as its first argument;
     * every other case seeks by milliseconds alone.
     */
    public void seekTo(long milliseconds, boolean snap, boolean hideThumbnail) {
        if (isPlayable()) {
            seekMusic(milliseconds);
        }
        if (hideThumbnail) {
            hideThumbnail();
        }

        if (snap && processMode == ProcessMode.CLIP) {
            timeline.seekTo(0, milliseconds);
        } else {
            timeline.seekTo(milliseconds);
        }
    }

    /**
     * With restart, the music seeks to 0 and the timeline plays from its start. Without it, the
     * music resumes at the timeline's position, and the timeline is started only if it is stopped
     * and the controls are visible.
     */
    public void updatePlayback(boolean restart) {
        playMusicIfAllowed(restart);
        hideThumbnail();
        if (restart) {
            timeline.playFromStart();
        } else {
            if (!isTimelinePlaying() && controlsVisible) {
                timeline.play();
            }
        }
    }

    private void playMusicIfAllowed(boolean restart) {
        if (isPlayable()) {
            playMusic(restart);
        }
    }


    /**
     * The seek runs on every call, realigning the music with the timeline. start is called only
     * when the track is not already playing, so a running track is not restarted.
     */
    private void playMusic(boolean scratch) {
        if (isPlayable() && musicPlayer != null && musicInfo.mMusicPath != null) {
            if (scratch) {
                seekMusic(0);
            } else {
                seekMusic(timeline.getCurrentPosition());
            }
            if (!musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        }
    }

    /** The timeline paused: the music follows. */
    public void onPlayerPause() {
        pauseMusic();
    }

    /** The timeline plays again: the music resumes at its position, unless a drag is under way. */
    public void onPlayerResume() {
        if (!seeking) {
            playMusicIfAllowed(false);
        }
    }

    /**
     * Clearing the flag does not restart the music; that waits for the next onPlayerResume or
     * updatePlayback.
     */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        if (seeking) {
            pauseMusic();
        }
    }

    protected void pauseMusic() {
        if (musicPlayer != null && musicInfo.mMusicPath != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
    }


    /**
     * Example in an edit mode: clips of 3000 and 4000 ms before the current one, with a transition
     * time of 500 at its index, give a delta of 6500. A position of 1000 then becomes 7500, adding
     * a music start of 2000 gives 9500, and wrapping by an 8000 ms track gives 1500. A duration
     * that is not positive seeks to 0.
     */
    private void seekMusic(long milliseconds) {
        if (musicPlayer == null || musicInfo.mMusicPath == null) {
            return;
        }
        long delta;
        if (isEditMode()) {
            if (currentVideo != null) {
                // indexOf gives -1 when the current video is not in the list, and getClipStartTime
                // clamps that to 0.
                delta = getClipStartTime(videoInfos.indexOf(currentVideo));
                milliseconds += delta;
            }
        }

        if (musicPlayer.getDuration() > 0) {
            milliseconds = (milliseconds + musicInfo.mMusicStartTime) % musicPlayer.getDuration();
        } else {
            milliseconds = 0;
        }
        // MediaPlayer.seekTo throws IllegalStateException in player states that do not allow
        // seeking. The error is printed and the seek is dropped.
        try {
            musicPlayer.seekTo((int) milliseconds);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 计算第 index 个片段在时间轴上的起始位置
    private long getClipStartTime(int index) {
        // An out-of-range index is clamped to the last clip, then to 0, so an empty list ends with
        // index 0 and the loop adds nothing.
        if (index >= videoInfos.size()) {
            index = videoInfos.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        // Example: index 2 with clips of 3000 and 4000 sums to 7000, then the timeline's
        // transition time for index 2 is subtracted.
        int startTime = 0;
        for (int i = 0; i < index; i++) {
            startTime += videoInfos.get(i).GetClipTime();
        }
        startTime -= timeline.getTransitionTime(index);
        return startTime;
    }

    /**
     * Only in these seven modes does seekMusic add the current clip's start offset.
     */
    public boolean isEditMode() {
        switch (processMode) {
            case Edit:
            case CLIP:
            case CANVASADJUST:
            case SPEEDRATE:
            case SPLIT:
            case COPY:
            case DELETE:
                return true;
            default:
                return false;
        }
    }

    public void hideThumbnail() {
        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * These three modes are the ones for which setProcessMode shows the seek bar.
     */
    public boolean isFilterMode() {
        return processMode == ProcessMode.Watermark
                || processMode == ProcessMode.Fileter
                || processMode == ProcessMode.Music;
    }

    public ProcessMode getProcessMode() {
        return processMode;
    }

    /**
     * Only the change from Edit to Normal re-clamps the music start against the current total clip
     * time and resyncs the player, and it does so before the new mode is stored.
     */
    public void setProcessMode(ProcessMode processMode) {
        if (this.processMode == processMode) {
            return;
        }
        if (this.processMode == ProcessMode.Edit && processMode == ProcessMode.Normal) {
            prepareMusic();
            syncMusicPosition();
        }
        this.processMode = processMode;
        // With the new mode stored, a playing timeline pulls the music to its position. If the
        // controller is not playable, the music pauses instead.
        if (isPlayable()) {
            if (isTimelinePlaying()) {
                playMusic(false);
            }
        } else {
            pauseMusic();
        }
        if (isFilterMode()) {
            showSeekBar();
        } else {
            hideSeekBar();
        }
    }

    public void hideSeekBar() {
        if (seekBar != null) {
            seekBar.setEnabled(false);
            seekBar.setVisibility(View.GONE);
        }
    }

    public void showSeekBar() {
        if (seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setEnabled(true);
        }
    }

    /**
     * The music is paused before release and the field is nulled, so later music calls find null
     * and do nothing.
     */
    public void release() {
        if (timeline != null) {
            timeline.release();
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Returns true here, so every check on it passes. It is public and not final, so a subclass
     * may override it.
     */
    public boolean isPlayable() {
        return true;
    }

    public boolean isTimelinePlaying() {
        return timeline.isPlaying();
    }

    public void pause() {
        pauseAll(false);
    }

    /**
     * With customView true, only the music pauses and the timeline keeps running.
     */
    public void pauseAll(boolean customView) {
        // 暂停音频
        pauseMusic();
        if (!customView) {
            timeline.pause();
        }
    }

    public void onStop() {
        showThumbnail();
        pauseMusic();
        timeline.stop();
    }

    public void showThumbnail() {
        if (!paused && processMode != ProcessMode.Watermark && processMode != ProcessMode.CANVASADJUST) {
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            pauseMusic();
        }
    }

    public void setVideoBean(VideoBean videoBean) {
        timeline.setVideoInfoList(videoBean);
    }

    /**
     * Clamps the music start so that start plus total clip time fits in the track. Example: with a
     * 30000 ms track and 20000 ms of clips, a start of 15000 becomes 10000. With 40000 ms of clips
     * the result would be -10000, which is raised to 0. The clamped start is written back into
     * musicInfo and handed to the timeline along with the volume.
     */
    private void prepareMusic() {
        long videoTime = getTotalClipTime();
        if (!TextUtils.isEmpty(musicInfo.mMusicPath)) {
            if (musicInfo.mMusicStartTime + videoTime > musicPlayer.getDuration()) {
                musicInfo.mMusicStartTime = (int) (musicPlayer.getDuration() - videoTime);
            }
            if (musicInfo.mMusicStartTime < 0) {
                musicInfo.mMusicStartTime = 0;
            }
            timeline.setMusic(musicInfo.mMusicPath, musicInfo.mMusicStartTime, musicInfo.mMaxVolume);
        }
        syncMusicPosition();
    }

    /**
     * Maps the timeline position onto the track as seekMusic does, but without the edit-mode clip
     * offset. It starts the music only if the timeline is playing and the music is not.
     */
    private void syncMusicPosition() {
        long videoTime = timeline.getCurrentPosition();
        if (isPlayable() && musicPlayer != null && musicInfo.mMusicPath != null) {
            videoTime = (videoTime + musicInfo.mMusicStartTime) % musicPlayer.getDuration();
            musicPlayer.seekTo((int) videoTime);
            if (timeline.isPlaying() && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        }
    }

    /**
     * Sums every clip's time as an int, then subtracts the timeline's transition time for the last
     * index. Example: clips of 3000, 4000 and 5000 ms with 500 there give 11500.
     */
    long getTotalClipTime() {
        int videoDuration = 0;
        if (videoInfos != null) {
            for (VideoInfo videoInfo : videoInfos) {
                videoDuration += videoInfo.GetClipTime();
            }
        }
        videoDuration -= timeline.getTransitionTime(videoInfos.size() - 1);
        return videoDuration;
    }

    public @NonNull
    IBeautyData getBeautyData() {
        return beautyData;
    }
}
