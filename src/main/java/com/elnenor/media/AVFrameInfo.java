/*
 * Mutable holder with public fields only, passed to AVMediaPlayer's draw-frame callback.
 */
package com.elnenor.media;

/**
 * Size and presentation time (milliseconds) of a decoded frame.
 */
public class AVFrameInfo {
    public int width;
    public int height;
    public int pts;
}
