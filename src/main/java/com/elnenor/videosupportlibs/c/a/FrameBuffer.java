/*
 * Keeps a private copy of one decoded frame's pixels with its size and timestamp, and notifies a
 * single listener on request. Package code fills it with setData, may adjust the timestamp, then
 * calls notifyFrameReady. The only constructor fixes mode at 0, so pixels land in the heap array
 * that getData returns.
 */
package com.elnenor.videosupportlibs.c.a;

import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 存储一帧的数据
 *
 * int mode = 0： 图像数据会被复制到JVM堆数组
 *          其他： 图像数据会被复制到direct ByteBuffer
 */
public class FrameBuffer {
    private ByteBuffer buffer;
    private byte[] data;
    private int width;
    private int height;
    private long timestamp;
    private final int mode;
    private FrameListener listener;

    public FrameBuffer() {
        mode = 0;
    }

    public interface FrameListener {
        void onFrameReady(FrameBuffer frame);
    }

    void setData(byte[] data, int width, int height, int format, long timestamp) {
        if (data == null
                || width <= 0
                || height <= 0) {
            // Rejects null data or a non-positive size; format is accepted but not stored.
            throw new IllegalArgumentException();
        }

        if (mode == 0) {
            // Reallocates only when the length changes, so frames of equal size reuse one array.
            if (this.data == null || this.data.length != data.length) {
                this.data = new byte[data.length];
            }
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            // The direct buffer only grows. After put, flip leaves position 0 and limit at the
            // frame length for reading.
            if (this.buffer == null) {
                this.buffer = ByteBuffer.allocateDirect(data.length);
            } else if (buffer.capacity() < data.length) {
                ((Buffer) this.buffer).clear();
                this.buffer = ByteBuffer.allocateDirect(data.length);
            }
            ((Buffer) this.buffer).clear();
            this.buffer.put(data);
            ((Buffer) this.buffer).flip();
        }

        this.width = width;
        this.height = height;

        this.timestamp = timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void notifyFrameReady() {
        if (listener != null) {
            // Runs synchronously on the caller's thread and passes this object, so the listener
            // sees the fields just set.
            listener.onFrameReady(this);
        }
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Only resets the direct buffer's position and limit; heap data, size and timestamp are kept.
     */
    public void reset() {
        if (buffer != null) {
            ((Buffer) buffer).clear();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Nullable
    public byte[] getData() {
        return data;
    }
}
