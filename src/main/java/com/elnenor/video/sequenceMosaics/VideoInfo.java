/*
 * Holds one clip's editing state: its source duration and size, a shown range, a selected (cut)
 * range inside it, a maximum clip length, and a playback speed. Times are stored in source time.
 * The public range getters divide by mCurSpeed to give playback time, and setClipShowTime and
 * setClipTime multiply incoming playback times by it. Call initDuration first so both ranges span
 * the clip, and set the shown range before the selection, since the selection is clamped to it.
 * Each new instance takes the next id from a shared counter.
 */
package com.elnenor.video.sequenceMosaics;

import com.elnenor.videosupportlibs.ProcessMode;

import app.media.video.info.BaseVideoInfo;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 3721450977123507859L;
    private static int VIDEO_ALPHA_INITIAL_VALUE = 1;
    /**
     * Static, so it is not serialized. Ids start again from 11 in each process, while deserialized
     * objects keep the mUri they were written with.
     */
    private static int SOLE_NUM = 10;
    private boolean mMute;

    private int mRotation;
    //本段视频时长
    public long mDuration;
    //片段显示开始时间
    private long mClipShowStartTime;
    //片段显示结束时间
    private long mClipShowEndTime;
    /**
     * -1 means no maximum; GetClipTime and GetMaxClipTime both test for it.
     */
    private long mMaxClipTime = -1;
    /**
     * 0 means unset; only setClipTime(long) assigns it.
     */
    private long mRangeTime;

    private int mWidth;
    private int mHeight;

    //选择剪切开始时间
    public long mSelectStartTime;
    //选择剪切结束时间
    public long mSelectEndTime;

    /**
     * Assigned once, from GetSoleId, in the constructor.
     */
    private int mUri = 0;
    /**
     * 需要加载的帧数
     */
    public int mFramesToLoad;
    public String mClipPath;
    private String mPath;
    /**
     * -1 until setDefaultTime is called; getDefaultTime caps it at the duration when read.
     */
    private long defaultTime = -1;

    /**
     * Synchronized so concurrent constructors never share an id; the first id is 11.
     */
    private static synchronized int GetSoleId() {

        SOLE_NUM++;
        return SOLE_NUM;
    }

    /**
     * Resets both the shown range and the selected range to the whole clip.
     */
    public void initDuration(long duration) {
        // Speed is not touched, so at mCurSpeed 2 getDuration then reports half of duration.
        mDuration = duration;
        mClipShowStartTime = 0;
        mClipShowEndTime = mDuration;
        mSelectStartTime = 0;
        mSelectEndTime = mDuration;
    }

    public void initPath(String path) {
        // Both paths start out equal. Only initPath sets mPath, which getVideoPath returns for
        // CLIP, while other modes read mClipPath.
        mClipPath = path;
        mPath = mClipPath;
    }

    public VideoInfo() {
        mUri = VideoInfo.GetSoleId();
    }

    //获取默认时间，不超过视频时长
    public long getDefaultTime() {
        // Caps the default at the duration; the -1 "unset" value passes through when the duration
        // is not negative.
        return defaultTime >= mDuration ? mDuration : defaultTime;
    }

    /**
     * Keeps the shown range within 0..mDuration and in order. Only setClipShowTime calls it.
     */
    private void checkClipShowDate() {
        if (mClipShowStartTime < 0) mClipShowStartTime = 0;
        // For example, start -100, end 9000 and duration 4000 become 0 and 4000.
        if (mClipShowEndTime > mDuration) mClipShowEndTime = mDuration;
        // After clamping, a reversed range is swapped rather than rejected.
        if (mClipShowStartTime > mClipShowEndTime) {
            long endTime = mClipShowEndTime;
            mClipShowEndTime = mClipShowStartTime;
            mClipShowStartTime = endTime;
        }

    }

    private void checkSelectedDate() {
        // Keeps the selection inside the shown range, so the shown range must be set first.
        if (mSelectEndTime > mClipShowEndTime) mSelectEndTime = mClipShowEndTime;
        // For example, a shown range of 1000..3000 turns a selection of 500..4000 into 1000..3000.
        if (mSelectStartTime < mClipShowStartTime) mSelectStartTime = mClipShowStartTime;
        if (mSelectStartTime > mSelectEndTime) {
            long endTime = mSelectEndTime;
            mSelectEndTime = mSelectStartTime;
            mSelectStartTime = endTime;
        }
    }

    /**
     * 获取选择开始时间
     */
    public long getSelectStartTime() {
        return mSelectStartTime;
    }

    /**
     * 获取选择结束时间
     */
    public long getSelectEndTime() {
        return mSelectEndTime;
    }

    /**
     * 获取显示开始时间加速之后的(播放时间会根据速度发生变化)
     */
    public long getClipShowStartTime() {
        // Stored times are in source time; dividing by speed gives playback time. For example,
        // 4000 at speed 2 gives 2000.
        return (int) (mClipShowStartTime / mCurSpeed);
    }

    /**
     * 获取显示结束时间加速之后的(播放时间会根据速度发生变化)
     */
    public long getClipShowEndTime() {
        return (int) (mClipShowEndTime / mCurSpeed);
    }

    /**
     * 获取显示剪切开始时间加速之后的(播放时间会根据速度发生变化)
     */
    public long getClipStartTime() {
        return (int) (mSelectStartTime / mCurSpeed);
    }

    /**
     * 获取显示剪切接速时间加速之后的(播放时间会根据速度发生变化)
     */
    public long getClipEndTime() {
        return (int) (mSelectEndTime / mCurSpeed);
    }

    /**
     * 获取显示剪切时间加速之后的(播放时间会根据速度发生变化)
     */
    public long getClipTime() {
        // The selection length in playback time. For example, a selection of 2000..8000 at speed
        // 1.5 gives 6000 / 1.5 = 4000.
        return (long) ((mSelectEndTime - mSelectStartTime) / mCurSpeed);
    }

    /**
     * 获取显示当前时长加速之后的(播放时间会根据速度发生变化)
     */
    public long getDuration() {
        // The length of the shown range, not of the whole clip. The full length is mDuration,
        // which getVideoTime(CLIP) returns.
        return (long) ((mClipShowEndTime - mClipShowStartTime) / mCurSpeed);
    }

    /**
     * For example, with mDuration 6000 and no range time, a max of 10000 gives 6000 and a max of
     * -1 also gives 6000. A range time of 3000 gives 3000 whatever the others are. Speed is not
     * applied here.
     */
    public long GetClipTime() {
        long time = 0;
        // A range time of 0 means unset, so the max clip time is used, limited to the duration. A
        // max clip time of -1 means no limit.
        if (mRangeTime == 0) {
            time = mMaxClipTime;
            if (time == -1)
                time = mDuration;
            else if (mDuration < time)
                time = mDuration;

        } else {
            time = mRangeTime;
        }
        return time;
    }

    public long GetMaxClipTime() {
        // Selection length in source time. For example, a selection of 1000..9000 with a max of
        // 5000 gives 5000, and with a max of -1 gives 8000.
        long curStartTime = mSelectEndTime - mSelectStartTime;
        // Returns the smaller of the selection length and the max clip time.
        if (mMaxClipTime == -1 || mMaxClipTime > curStartTime)
            return curStartTime;
        else
            return mMaxClipTime;
    }

    public long GetSpecMaxClipTime() {
        // The raw value, -1 when there is no limit.
        return mMaxClipTime;
    }

    public long getVideoTime(ProcessMode mode) {
        long time = 0;
        switch (mode) {
            // CLIP uses the full source duration and mPath; other modes use the clip values.
            case CLIP:
                time = mDuration;
                break;
            default:
                time = GetClipTime();
                break;
        }
        return time;
    }

    public String getVideoPath(ProcessMode mode) {
        String path = "";
        switch (mode) {
            case CLIP:
                path = mPath;
                break;
            default:
                path = mClipPath;
                break;
        }
        return path;
    }

    //视频播放速度
    public float mCurSpeed = 1;

    public BaseVideoInfo transferToVideoBaseInfo() {
        BaseVideoInfo videoInfo = new BaseVideoInfo();
        // The duration is in playback time through getClipTime, and the path is always mClipPath,
        // whatever the mode.
        videoInfo.duration = getClipTime();
        videoInfo.path = mClipPath;
        videoInfo.rotation = mRotation;
        videoInfo.width = mWidth;
        videoInfo.height = mHeight;
        return videoInfo;
    }

    public boolean getMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void SetStartTime(long selectStartTime) {
        // Stores a raw source-time value with no speed scaling and no clamping, unlike
        // setClipTime(long, long).
        mSelectStartTime = selectStartTime;
    }

    public void SetEndTime(long selectEndTime) {
        mSelectEndTime = selectEndTime;
    }

    public void setDefaultTime(long time) {
        this.defaultTime = time;
    }

    /**
     * Sets the range time used by GetClipTime(), not the selection.
     */
    public void setClipTime(long time) {
        this.mRangeTime = time;
    }

    public void setMaxClipTime(long time) {
        // Pass -1 for no limit. A value of 0 is taken as a limit of 0 by GetMaxClipTime and
        // GetClipTime.
        this.mMaxClipTime = time;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Does not re-clamp the shown or selected ranges.
     */
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setClipShowTime(long startTime, long endTime) {
        // Inputs are playback times and are stored scaled by speed. A negative value leaves that
        // end unchanged.
        if (startTime > -1) mClipShowStartTime = (long) (startTime * mCurSpeed);
        if (endTime > -1) mClipShowEndTime = (long) (endTime * mCurSpeed);
        // Clamping and swapping run after both ends are stored, so the order of the two arguments
        // does not matter.
        checkClipShowDate();
    }

    public void setClipTime(long startTime, long endTime) {
        // Scaled the same way. For example, at speed 2, setClipTime(1000, 3000) stores 2000..6000,
        // and getClipTime returns 2000.
        if (startTime > -1) mSelectStartTime = (long) (startTime * mCurSpeed);
        if (endTime > -1) mSelectEndTime = (long) (endTime * mCurSpeed);
        checkSelectedDate();
    }

}
