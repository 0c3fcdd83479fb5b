/*
 * Shows a hint line above a thumbnail timeline for one video and turns timeline gestures into
 * VideoSelectedCallback calls and label updates. setFeature picks whether the clip range and drag
 * handles show, and updateClipState applies that choice. Most timeline handlers convert 0..1
 * progress values to times using the VideoInfo given to setVideoInfo. So setVideoInfo must run
 * before setFeature(CLIP) and before the user touches the timeline. The clip duration text from
 * updateClipTime is kept in clipTimeText and reused in the maximum and minimum clip hints.
 */
package com.elnenor.video.videoFeature.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeColors;
import app.util.format.TimeFormatter;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoFeature.view.VideoSelectTimelineView;
import com.elnenor.video.videoFeature.view.VideoSelectView;
import com.elnenor.videosupportlibs.ProcessMode;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectedLayout extends FrameLayout {
    private boolean handleDragVisible;
    /**
     * Set only by setFeature; when true, updateClipState writes a clip duration label onto the
     * timeline.
     */
    private boolean showClipRange;
    /**
     * Last clip duration text built by updateClipTime; it stays null until a clip range is
     * dragged.
     */
    private String clipTimeText;

    public interface VideoSelectedCallback {
        void onSeek(float progress);
        void onProgress(float progress);
        void onProgressDragged(float progress ,float rightProgress, boolean dragComplete);
        void onRangeDragEnd(float start, float end);
        void onRangeChanged(float start, float end);
        boolean isClipAllowed();
        boolean isDragEnabled();
    }

    public enum Mode {
        Free,
        Freeze,
        alignCenter,
        alignLeft,
    }
    /**
     * Read only by updateClipState, so a later setMode changes the clip label only on the next
     * setFeature call.
     */
    private Mode mode=Mode.alignCenter;
    public VideoSelectTimelineView timelineView;
    private TextView hintView;

    private VideoSelectedCallback callback;
    private VideoInfo videoInfo;
    protected int baseHeight = ScreenScaleUtils.scaleByWidth1920Ratio(132);

    public VideoSelectedLayout(Context context) {
        super(context);
        setBackgroundColor(ThemeColors.getWhite());
        initViews();

    }

    public float getLeftProgress() {
        return timelineView.getLeftProgress();
    }
    public float getRightProgress() {
        return timelineView.getRightProgress();
    }

    public void setCanDrag(boolean canDrag) {
        timelineView.setCanDrag(canDrag);
    }

    public void setFeature(ProcessMode processMode) {
        switch (processMode) {
            case DELETE:
                showClipRange=false;
                handleDragVisible=false;
                break;
            case CLIP:
                showClipRange=true;
                handleDragVisible=true;
                break;
            case COPY:
                showClipRange=false;
                handleDragVisible=false;
                break;
            case CANVASADJUST:
                showClipRange=false;
                handleDragVisible=false;
                break;
            case Edit:
                showClipRange=false;
                handleDragVisible=false;
                break;
            // Any other mode keeps the previous flags but still reapplies them through
            // updateClipState.
            default:
                break;
        }
        updateClipState();
    }

    public void setMinClipTime(long mMinClipTime){
        timelineView.setMinClipTime(mMinClipTime);
    }

    public void setMode(final Mode mode) {
        this.mode=mode;
        timelineView.setMode(mode);
    }

    /**
     * The timeline takes a list, so the single video is wrapped in a one-element list.
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        List<VideoInfo> list=new ArrayList<>();
        list.add(videoInfo);
        timelineView.setVideoList(list);
    }

    public void setVideoSelectedCallback(VideoSelectedCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        LinearLayout verticalListLayout = new LinearLayout(getContext());
        verticalListLayout.setOrientation(LinearLayout.VERTICAL);
        verticalListLayout.setGravity(Gravity.CENTER);
        addView(verticalListLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        hintView = new TextView(getContext());
        hintView.setTextColor(ThemeColors.getBlack());
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        hintView.setGravity(Gravity.CENTER);
        verticalListLayout.addView(hintView, layoutParam);


        timelineView = new VideoSelectTimelineView(getContext());
        // Full screen width; height is baseHeight plus a further scaled 70 units.
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(ShareData.m_screenWidth,
                baseHeight + ScreenScaleUtils.scaleByWidth1920Ratio(70), Gravity.CENTER);
        timelineView.setLayoutParams(layoutParam1);
        verticalListLayout.addView(timelineView);
        // Handles start hidden until setFeature(CLIP) shows them.
        timelineView.setHandleDragVisibility(INVISIBLE);

        timelineView.setTimeLineProgressCallback(new VideoSelectView.TimeLineProgressCallback() {
            @Override
            public void onTimeLineProgress(float progress, float rightProgress,boolean dragComplete) {
                updateCurrentTime(progress);
                if (callback != null) {
                    callback.onProgressDragged(progress,rightProgress,dragComplete);
                }
            }

            @Override
            public boolean canClip() {
                if (callback != null) {
                    return callback.isClipAllowed();
                }
                // With no callback set, clipping and dragging are both refused.
                return false;
            }

            @Override
            public void onRangeUpdate() {
                if (callback != null) {
                    callback.onRangeChanged(timelineView.getLeftProgress(), timelineView.getRightProgress());
                }
            }

            @Override
            public void onSeekTo(float progress, int direction) {
                if (callback != null) {
                    callback.onSeek(progress);
                    // For videos longer than the spec max clip time, the selection window moves
                    // with the seek and keeps its width. Example: left 0.2, right 0.5, seek to 0.3
                    // gives dp 0.1, so right becomes 0.6 and left 0.3.
                    if(videoInfo.mDuration>videoInfo.GetSpecMaxClipTime()) {
                        float dp = progress - timelineView.getLeftProgress();
                        float newRight = timelineView.getRightProgress() + dp;
                        timelineView.setRightProgress(newRight);
                        timelineView.setLeftProgress(progress);
                    }
                }
            }

            @Override
            public void onRangeSelected(float start, float end) {
                if (callback != null) {
                    callback.onRangeDragEnd(start,end);
                }
            }

            @Override
            public boolean canDrag() {
                if (callback != null) {
                    return callback.isDragEnabled();
                }
                return false;
            }

            @Override
            public void onScrollProgress(float progress) {//左右拖动进度条
                if (callback != null) {
                    callback.onProgress(progress);
                    // The time label is updated only when a callback is set, but the window shift
                    // below runs either way.
                    updateCurrentTime(progress);
                }
                if(videoInfo.mDuration>videoInfo.GetSpecMaxClipTime()) {
                    float dp = progress - timelineView.getLeftProgress();
                    float newRight = timelineView.getRightProgress() + dp;
                    timelineView.setRightProgress(newRight);
                    timelineView.setLeftProgress(progress);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onClipRangeDragged(float progress, int direction) {
                // The drag progress is inverted, so a lower progress means a longer clip. With
                // progress 0.25, max clip 60000 and duration 120000, the clip is 45000 and dp is
                // 0.75*60000/120000 = 0.375, giving a range of left to left+0.375.
                updateClipTime(1 - progress, videoInfo.GetMaxClipTime());
                float dp = ((1-progress) * videoInfo.GetMaxClipTime()) / videoInfo.mDuration;
                // This calls the handler's own onRangeSelected, which passes the range to
                // callback.onRangeDragEnd.
                onRangeSelected(timelineView.getLeftProgress(), timelineView.getLeftProgress() + dp);
                // 选取范围超出视频末尾时回滚缩略图列表
                if (videoInfo.GetClipTime()+(timelineView.getLeftProgress() * videoInfo.mDuration) > videoInfo.mDuration) {
                    // The overrun is the clip end past the video end. Example: left 0.8 with clip
                    // 45000 on 120000 ends at 141000, so the list scrolls back by 21000.
                    scrollToTime(videoInfo.GetClipTime() + (long) (timelineView.getLeftProgress() * videoInfo.mDuration) - videoInfo.mDuration);
                }
            }

            @Override
            public void onStateChanged(VideoSelectView.State state) {
                switch (state) {
                    case MAXIMUMCLIP:
                        // If no clip has been dragged yet, the hint falls back to the formatted
                        // maximum clip time.
                        if(!TextUtils.isEmpty(clipTimeText)){
                            hintView.setText(String.format("%s%s", getResources().getString(R.string.video_longest_can_be_add), clipTimeText));
                        }else {
                            hintView.setText(String.format("%s%s", getResources().getString(R.string.video_longest_can_be_add),
                                    TimeFormatter.formatSecondsShort(videoInfo.GetMaxClipTime())));
                        }
                        break;
                    case MINIMALCLIP:
                        hintView.setText(String.format("%s%s",getResources().getString(R.string.video_shortes_can_be_add),clipTimeText));
                        break;
                    case NORMAL:
                        hintView.setText("");
                        break;
                    case FREEZE:
                        hintView.setText("");
                        break;
                }
            }
        });

    }

    private void updateClipState() {
        if(showClipRange) {
            long clipTime;
            // alignLeft shows the video's default time; every other mode shows its maximum clip
            // time.
            if(mode!=Mode.alignLeft) {
                clipTime=videoInfo.GetMaxClipTime();
            }else {
                clipTime=videoInfo.getDefaultTime();
            }
            timelineView.setClipRangeTime(TimeFormatter.formatSecondsShort(clipTime));
        }

        if(handleDragVisible) {//设置可点击拖动区域可见
            timelineView.setHandleDragVisibility(VISIBLE);
        }else {
            timelineView.setHandleDragVisibility(INVISIBLE);
        }
    }

    public void scrollToTime(long time) {
        // Converts time to a fraction of the duration. A negative scrollBy moves the thumbnails
        // back toward the start by that fraction of totalLength. Example: 21000 of 120000 is 0.175
        // of totalLength.
        float dp = (float) (time) * 1.0f / ((float) videoInfo.mDuration) * 1.0f;
        timelineView.getmBitmapListView().scrollBy((int) (-dp * timelineView.totalLength), 0);
    }



    /**
     * Only the timeline's list changes; the videoInfo field stays as set by setVideoInfo, so later
     * time maths still uses that video.
     */
    public void setVideoInfoForMode(boolean showClip, VideoInfo info, ProcessMode mode) {
        List<VideoInfo> list=new ArrayList<>();
        list.add(info);
        timelineView.updateVideoList(showClip,list,mode);
    }

    private void updateCurrentTime(float progress) {
        // Progress times duration, truncated to a whole value; 0.5 of 120000 gives 60000.
        long offset = (long) (videoInfo.mDuration * progress);
        timelineView.setCurrentTime(TimeFormatter.formatSeconds(offset));
    }

    public void updateClipTime(float progress,long maxClipTime) {
        // Besides updating the label, this writes the clip time into the shared VideoInfo.
        // onClipRangeDragged then reads it back for its overrun check.
        long offset = (long) (maxClipTime * progress);
        clipTimeText=(TimeFormatter.formatSecondsShort(offset));
        videoInfo.setClipTime(offset);
        timelineView.setClipRangeTime(clipTimeText);
    }

    public void refresh() {
        timelineView.refresh();
    }

}
