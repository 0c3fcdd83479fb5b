/*
 * A plain mutable holder for one decoded frame: pixel bytes, width, height and a timestamp. The
 * setters store what they are given, so the data array stays shared with the code that set it.
 */
package com.elnenor.media.codec;

/**
 * One decoded frame: its raw bytes, size and timestamp in milliseconds.
 */
public class AVFrame {
    private byte[] data;
    private int width;
    private int height;
    /**
     * A single long value, whatever the plural name suggests.
     */
    private long timestamps;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }
}
