/*
 * Allocates count framebuffers with one colour texture each, all of one size and format, and walks
 * them as a ring. bindNext advances and binds, bind rebinds the current one, and
 * getPreviousTextureId hands over the texture a pass should read. So a pass calls bindNext, then
 * getPreviousTextureId, then draws. reset restarts the ring and destroy frees the GL objects.
 */
package com.elnenor.gl.filter.base;

import android.opengl.GLES20;

/**
 * A ring of framebuffers of one size, each with its colour texture. A pass binds the next one and
 * reads the texture the previous pass drew (ping-pong).
 */
public class GLFramebuffer {
    private final int count;
    private final int width;
    private final int height;
    private final int format;
    private final int[] bufferIds;
    private final int[] textureIds;
    private int current;
    private int previous = -1;
    private boolean hasBind;
    private boolean justMoved;
    private boolean doClearMask;
    private int type;

    public GLFramebuffer(int width, int height) {
        this(1, width, height);
    }

    public GLFramebuffer(int count, int width, int height) {
        this(count, width, height, GLES20.GL_RGBA);
    }

    public GLFramebuffer(int count, int width, int height, int format) {
        // A count below 1 becomes 1; with one framebuffer, bindNext keeps binding the same one,
        // and the previous texture is the one being drawn into.
        this.count = Math.max(1, count);
        this.width = width;
        this.height = height;
        this.format = format;
        bufferIds = new int[this.count];
        textureIds = new int[this.count];
        GLES20.glGenFramebuffers(this.count, bufferIds, 0);
        GLES20.glGenTextures(this.count, textureIds, 0);
        for (int i = 0; i < this.count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Null data allocates storage without contents; the same format serves as both
            // internal and pixel format, with one unsigned byte per component.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferIds[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The default framebuffer is left bound, with no 2D texture bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Starting at the last index means that a bindNext made with hasBind already true wraps to
        // index 0, e.g. count 3: (2 + 1) % 3 = 0.
        current = this.count - 1;
    }

    /** Binds the current framebuffer again. */
    public boolean bind(boolean clear) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferIds[current]);
        GLES20.glViewport(0, 0, width, height);
        // With doClearMask set, every bind clears whatever clear says.
        if (clear || doClearMask) {
            clear();
        }
        hasBind = true;
        return true;
    }

    public boolean rebind(boolean clear) {
        return bind(clear);
    }

    /**
     * Moves to the next framebuffer of the ring and binds it; the one drawn before becomes the
     * previous one. The first call after a reset binds the first framebuffer and has no previous
     * one.
     */
    public boolean bindNext(boolean clear) {
        // Trace with count 2: the first bindNext binds 0 with no previous, the second binds 1 with
        // previous 0, and the third binds 0 again with previous 1.
        if (hasBind) {
            previous = current;
            current = (current + 1) % count;
        } else {
            previous = -1;
            current = 0;
        }
        justMoved = true;
        return bind(clear);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void clear() {
        // Clears to fully transparent black.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Starts the ring over: the next bindNext binds the first framebuffer. */
    public void reset() {
        hasBind = false;
        previous = -1;
        justMoved = false;
        current = count - 1;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public void setDoClearMask(boolean doClearMask) {
        this.doClearMask = doClearMask;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isDifferentSize(int width, int height) {
        return this.width != width || this.height != height;
    }

    public boolean isNeedInitAgain(int width, int height) {
        // destroy zeroes the ids, so after it this always reports true.
        return isDifferentSize(width, height) || bufferIds[0] == 0;
    }

    public int getCurrentTextureId() {
        return textureIds[current];
    }

    public int getTextureId() {
        return getCurrentTextureId();
    }

    public int getCurrentBufferId() {
        return bufferIds[current];
    }

    /**
     * The texture the last pass drew: right after bindNext, the framebuffer bound before (the
     * input of the pass about to draw); asked again without a new bindNext, the current one (the
     * input of a final pass that draws to the screen). 0 when nothing has been drawn yet.
     */
    public int getPreviousTextureId() {
        // Trace with count 2 after two bindNext calls: the first read gives texture 0 and drops
        // the flag, and a second read gives texture 1, the current one. Before any bind it gives
        // 0.
        int index = justMoved ? previous : (hasBind ? current : -1);
        justMoved = false;
        return index >= 0 ? textureIds[index] : 0;
    }

    public int getTextureIdByIndex(int index) {
        // Out-of-range indices give 0, the GL name of no texture.
        return index >= 0 && index < count ? textureIds[index] : 0;
    }

    public int getBufferIdByIndex(int index) {
        return index >= 0 && index < count ? bufferIds[index] : 0;
    }

    public void destroy() {
        GLES20.glDeleteFramebuffers(count, bufferIds, 0);
        GLES20.glDeleteTextures(count, textureIds, 0);
        for (int i = 0; i < count; i++) {
            bufferIds[i] = 0;
            textureIds[i] = 0;
        }
    }
}
