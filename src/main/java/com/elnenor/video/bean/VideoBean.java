/*
 * Mutable holder for one video's editing state: source info and path, transform matrices, filter,
 * beauty data, rotation and music settings, all read and written through public fields. Defaults
 * mark a finished camera clip with video_ratio 4, one section and videoDuration 10.
 */
package com.elnenor.video.bean;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource2.FilterRes;

import app.media.video.info.BaseVideoInfo;

public class VideoBean {
    public BaseVideoInfo data;

    public float alpha;//透明度

    public float[] mvpMatrix;
    public float[] texMatrix;
    public float curScale;

    public String path;//视频路径
    public long duration;
    public int video_ratio = 4;

    public int videoSection = 1; //视频片段
    public int videoDuration = 10;

    public boolean isFinish = true;
    public boolean isFromCamera = true;
    public int rotateAngle = 0;

    public FilterRes filterRes;
    public int filterID;

    public int musicID;
    public int musicThemeID;
    public int musicStartTime;
    public int musicDuration;
    public String musicPath;

    public IBeautyData mBeautyData;

    public int rotation;

    public long videoStartTime;
    public long leftDuration;
}
