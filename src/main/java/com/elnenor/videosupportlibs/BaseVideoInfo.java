/*
 * Holds one video's paths plus two time ranges: a displayed range, and a selected range inside it.
 * Both are stored on the source timeline, while callers read and write them on the playback
 * timeline given by mCurSpeed and mIsReverse. The setters convert playback times to source times
 * (multiply by speed, and mirror against mDuration when reversed) and then clamp; the getters undo
 * that conversion. initDuration must run first so mDuration is set. The displayed range should be
 * set before the selection, because the selection is clamped to whatever displayed range is
 * current.
 */
package com.elnenor.videosupportlibs;

import java.io.Serializable;

public class BaseVideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 视频路径 **/
    public String mPath;
    /** 视频的父路径 **/
    public String mParentPath;
    /** 剪切对应的路径 **/
    public String mClipPath;
    /** 视频的时长 **/
    protected long mDuration;
    /** 要显示的时间段的开始时间 **/
    protected long mClipShowStartTime;
    /** 要显示的时间段的结束时间 **/
    protected long mClipShowEndTime;
    /** 要选择的时间段的开始时间 **/
    protected long mSelectStartTime;
    /** 要选择的时间段的结束时间 **/
    protected long mSelectEndTime;
    /** 最长的截取时间 -1 为不限制 **/
    protected long mMaxClipTime = -1;
    /** 当前视频播放速度 **/
    public float mCurSpeed = 1.0f;
    /** 是否倒播 **/
    public boolean mIsReverse = false;
    public int mFramesToLoad;

    /**
     * 初始化duration 以及显示时间段和选择时间段
     */
    public void initDuration(long duration) {
        // Resets both ranges to the whole video, so any earlier trimming is discarded.
        mDuration = duration;
        mClipShowStartTime = 0;
        mClipShowEndTime = mDuration;
        mSelectStartTime = 0;
        mSelectEndTime = mDuration;
    }

    /** 初始视频文件路径和剪切文件路径 **/
    public void initPath(String path) {
        // All three paths start equal, which keeps isHasClipped false until mClipPath gets a
        // different value.
        mClipPath = path;
        mPath = path;
        mParentPath = path;
    }

    /**
     * 初始化要显示的时间段 传入 -1 的参数不做修改
     */
    public void setClipShowTime(long clipShowStartTime, long clipShowEndTime) {
        // Example with mDuration 10000 and speed 2: forward, (1000, 3000) stores 2000..6000.
        // Reversed, the playback start maps to the source end, so it stores start 10000-6000=4000
        // and end 10000-2000=8000.
        if (mIsReverse) {// 如果倒播
            // 计算真实的开始 结束 并调整开始结束 开始大于结束
            if (clipShowStartTime > -1) {
                mClipShowEndTime = (long) (mDuration - (clipShowStartTime * mCurSpeed));
            }
            if (clipShowEndTime > -1) {
                mClipShowStartTime = (long) (mDuration - (clipShowEndTime * mCurSpeed));
            }
        } else {
            if (clipShowStartTime > -1) {
                mClipShowStartTime = (long) (clipShowStartTime * mCurSpeed);
            }
            if (clipShowEndTime > -1) {
                mClipShowEndTime = (long) (clipShowEndTime * mCurSpeed);
            }
        }

        // Since a -1 leaves one bound unchanged, the pair can end up inverted or out of bounds
        // until this check runs.
        checkClipShowDate();
    }

    /**
     * 检查显示时间段数据是否合理 通常是外部设置值的合理性
     */
    private void checkClipShowDate() {
        // Clamps to [0, mDuration] first, then swaps the bounds if start still exceeds end, rather
        // than rejecting the values.
        if (mClipShowStartTime < 0)
            mClipShowStartTime = 0;
        if (mClipShowEndTime > mDuration)
            mClipShowEndTime = mDuration;
        if (mClipShowStartTime > mClipShowEndTime) {
            long temp = mClipShowEndTime;
            mClipShowEndTime = mClipShowStartTime;
            mClipShowStartTime = temp;
        }
    }

    /**
     * 获取要显示的时间段的开始时间
     */
    public long getClipShowStartTime() {
        long clipShowStartTime;
        if (mIsReverse) {// 如果倒播
            // Undoes the mapping of setClipShowTime: with mDuration 10000, speed 2 and stored end
            // 8000, this returns (10000-8000)/2=1000.
            clipShowStartTime = (int) ((mDuration - mClipShowEndTime)
                    / mCurSpeed);
        } else {
            clipShowStartTime = (int) (mClipShowStartTime / mCurSpeed);
        }
        return clipShowStartTime;
    }

    /**
     * 获取要显示的时间段的结束时间
     */
    public long getClipShowEndTime() {
        long clipShowEndTime;
        if (mIsReverse) {
            clipShowEndTime = (int) ((mDuration - mClipShowStartTime)
                    / mCurSpeed);
        } else {
            clipShowEndTime = (int) (mClipShowEndTime / mCurSpeed);
        }
        return clipShowEndTime;
    }

    /**
     * 获取显示部分时长
     */
    public long getDuration() {
        // Length on the playback timeline, e.g. stored 2000..6000 at speed 2 gives 2000. Mirroring
        // does not change a length, so direction is ignored.
        return (long) ((mClipShowEndTime - mClipShowStartTime) / mCurSpeed);
    }

    /**
     * 设置最长的剪切参数
     */
    public void setMaxClipTime(long maxClipTime) {
        mMaxClipTime = maxClipTime;
    }

    /**
     * 获取最长的剪切参数
     */
    public long getMaxClipTime() {
        // A limit of -1, or one longer than the displayed length, falls back to the displayed
        // length, so the result never exceeds getDuration().
        if (mMaxClipTime == -1 || mMaxClipTime > getDuration()) {
            return getDuration();
        } else {
            return mMaxClipTime;
        }
    }

    /**
     * Raw source length, not scaled by speed and not narrowed by the displayed range.
     */
    public long getOriginalDuration() {
        return mDuration;
    }

    /**
     * 设置当前选择的时间段 传入 -1 的参数不做修改
     */
    public void setClipTime(long clipTimeStart, long clipTimeEnd) {
        // Same conversion as setClipShowTime, but it writes the selected range instead.
        if (mIsReverse) {// 如果倒播
            // 计算真实的开始 结束 并调整开始结束 开始大于结束
            if (clipTimeStart > -1) {
                mSelectEndTime = (long) (mDuration - (clipTimeStart * mCurSpeed));
            }
            if (clipTimeEnd > -1) {
                mSelectStartTime = (long) (mDuration - (clipTimeEnd * mCurSpeed));
            }
        } else {
            if (clipTimeStart > -1) {
                mSelectStartTime = (long) (clipTimeStart * mCurSpeed);
            }
            if (clipTimeEnd > -1) {
                mSelectEndTime = (long) (clipTimeEnd * mCurSpeed);
            }
        }

        checkSelectedDate();
    }

    /**
     * 分割调用设置时间点
     */
    public void setSplitTime(long time, long duration) {
        // The second argument is passed on as the selection end, not as a length.
        setClipTime(time, duration);
    }

    /**
     * 检查选择时间段数据是否合理 通常是外部设置值的合理性
     */
    private void checkSelectedDate() {
        // Clamps the end and then the start into the current displayed range, and finally swaps
        // the two if start exceeds end.
        if (mSelectEndTime > mClipShowEndTime)
            mSelectEndTime = mClipShowEndTime;
        if (mSelectStartTime < mClipShowStartTime)
            mSelectStartTime = mClipShowStartTime;
        if (mSelectStartTime > mSelectEndTime) {
            long temp = mSelectEndTime;
            mSelectEndTime = mSelectStartTime;
            mSelectStartTime = temp;
        }
    }

    /**
     * 获取要选择的时间段的开始时间
     */
    public long getClipStartTime() {
        long clipStartTime;
        if (mIsReverse) {
            // Reversed: the playback start is the gap between the selection's source end and
            // mDuration, divided by speed.
            clipStartTime = (int) ((mDuration - mSelectEndTime) / mCurSpeed);
        } else {
            clipStartTime = (int) (mSelectStartTime / mCurSpeed);
        }
        return clipStartTime;
    }

    /**
     * 获取要选择的时间段的结束时间
     */
    public long getClipEndTime() {
        long clipEndTime;
        if (mIsReverse) {
            clipEndTime = (int) ((mDuration - mSelectStartTime) / mCurSpeed);
        } else {
            clipEndTime = (int) (mSelectEndTime / mCurSpeed);
        }
        return clipEndTime;
    }

    /**
     * 是否被剪切过
     */
    public boolean isHasClipped() {
        // True once mClipPath differs from mPath; mClipPath must be non-null here.
        return !mClipPath.equals(mPath);
    }

    /**
     * 获取选择时间段所占的时间
     */
    public long getClipTime() {
        return (long) ((mSelectEndTime - mSelectStartTime) / mCurSpeed);
    }

    /**
     * 获取处理时用到的路径 CLIP 模式返回原始路径 其他模式返回剪切路径
     */
    public String getVideoPath(ProcessMode processMode) {
        String path;
        switch (processMode) {
        // CLIP works from the original file; every other mode uses the clip file, which equals
        // mPath until a clip path is assigned.
        case CLIP:
            path = mPath;
            break;

        default:
            path = mClipPath;
            break;
        }
        return path;
    }

    public void Copy(BaseVideoInfo info) {
        // Keeps the source object's own clip path.
        Copy(info, info.mClipPath);
    }

    public void Copy(BaseVideoInfo info, String clipPath) {
        // A null source leaves this object unchanged.
        if (info != null) {
            mParentPath = info.mParentPath;
            mPath = info.mPath;
            mDuration = info.mDuration;
            mClipPath = clipPath;
            mSelectStartTime = info.mSelectStartTime;
            mSelectEndTime = info.mSelectEndTime;
            mClipShowStartTime = info.mClipShowStartTime;
            mClipShowEndTime = info.mClipShowEndTime;
            mMaxClipTime = info.mMaxClipTime;
            mCurSpeed = info.mCurSpeed;
            mIsReverse = info.mIsReverse;
        }
    }

    /**
     * 获取处理时用到的时长 CLIP 模式返回显示部分时长 其他模式返回选择时间段所占的时间
     */
    public long getVideoTime(ProcessMode processMode) {
        long time;
        switch (processMode) {
        // Mirrors getVideoPath: CLIP uses the displayed range's length, other modes the
        // selection's length.
        case CLIP:
            time = getDuration();
            break;

        default:
            time = getClipTime();
            break;
        }
        return time;
    }

}
