/*
 * Holds one int pixel-format code, 0 until setType runs, that ClipDecoder passes along with every
 * frame.
 */
package com.elnenor.videosupportlibs.c.a;

/**
 * Where ClipDecoder puts decoded frames: type is the pixel format code handed to each
 * FrameBuffer with the frame.
 */
public class DecodeOutput {
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
