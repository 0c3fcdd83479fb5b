/*
 * Lists the editing operations a clip can be under, from Normal to Music.
 */
package com.elnenor.videosupportlibs;

/**
 * What the video editor is doing with a clip.
 */
public enum ProcessMode {
    Normal, CLIP, Edit, CANVASADJUST, SPEEDRATE, SPLIT, COPY, DELETE, Watermark, Fileter, Music
}
