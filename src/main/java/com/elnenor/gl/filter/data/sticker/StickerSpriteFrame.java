/*
 * Mutable IFrameInfo for one sprite frame that also stores the frame's file name; the duration
 * defaults to 0.1 and toString prints all three fields.
 */
package com.elnenor.gl.filter.data.sticker;

import android.graphics.Rect;

public class StickerSpriteFrame implements IFrameInfo {
    private String fileName;
    private Rect frame;
    /**
     * Kept when no positive duration is ever set.
     */
    private float duration = 0.1f;

    public float getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return fileName;
    }

    public Rect getFrame() {
        return this.frame;
    }

    public void setDuration(float duration) {
        // Zero, negative and NaN values fail this test and keep the current duration, so the
        // duration always stays positive.
        if (duration > 0.0f) {
            this.duration = duration;
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFrame(Rect frame) {
        this.frame = frame;
    }

    public String toString() {
        return "StickerSpriteFrame{mFileName='" + this.fileName + '\'' + ", mFrame=" + this.frame + ", mDuration=" + this.duration + '}';
    }
}
