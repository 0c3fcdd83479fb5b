/*
 * Holds the output path, speed, frame rate, volume, reverse flag and zoom clips with their times
 * for one timeline sequence. clips must be assigned before getFirstClip is called.
 */
package com.elnenor.video.save;

import androidx.annotation.Nullable;

import image.zoom.ZoomMatrix;

import java.util.List;

public class TimelineSequence {
    public long startTime;
    public String outputPath;
    public float speed;
    public int frameRate;
    public float volume;
    public List<ZoomMatrix> clips;
    public int[] clipTimes;
    public boolean reverse;

    /**
     * 无视频时返回 null
     */
    @Nullable
    public ZoomMatrix getFirstClip() {
        return clips.size() > 0 ? clips.get(0) : null;
    }
}
