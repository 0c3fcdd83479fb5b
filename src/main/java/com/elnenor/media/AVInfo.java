/*
 * Filled in place by AVUtils.avInfo; duration is the larger of videoDuration and audioDuration.
 */
package com.elnenor.media;

/**
 * What {@link AVUtils#avInfo} reads from a media file. Times are milliseconds, the rotation is in
 * degrees.
 */
public class AVInfo {
    public int width;
    public int height;
    public long duration;
    public int videoRotation;
    public long videoDuration;
    public long audioDuration;
}
