/*
 * Runs the clip decode loop on the caller's thread while release() may come from another thread.
 * prepare() picks the output, start() walks the clips, and the decoder field lets release() stop
 * the decoder in use.
 */
package com.elnenor.videosupportlibs.c.a;

import android.content.Context;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.codec.AVYuvMediaDecoder;

/**
 * Decodes the export's clips one after another into two FrameBuffers: clip i goes to buffer
 * i % 2, each frame with its time in the clip (microseconds), and each frame's listener is told
 * on the decoding thread. start() blocks until the last clip is done.
 */
public class ClipDecoder {

    public interface ClipListener {
        /** Clip index is about to be decoded. */
        void onClipStart(int index);

        /** Clip index has no more frames. */
        void onClipEnd(int index);
    }

    private final Context context;
    private final RendererFactory factory;
    private DecodeOutput output;
    private ClipListener listener;
    private FrameParams[] clips = new FrameParams[0];
    private final FrameBuffer[] buffers = new FrameBuffer[2];
    private AVYuvMediaDecoder decoder;
    /**
     * Volatile because getCurrentIndex and release may be called from another thread while start()
     * runs.
     */
    private volatile int currentIndex;
    private volatile boolean released;

    public ClipDecoder(Context context, RendererFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    public void setClipListener(ClipListener listener) {
        this.listener = listener;
    }

    public void setClips(FrameParams[] clips) {
        this.clips = clips;
    }

    public void setFrameBuffers(FrameBuffer first, FrameBuffer second) {
        buffers[0] = first;
        buffers[1] = second;
    }

    public void prepare() {
        // Without a factory, a plain DecodeOutput is used and its type stays 0.
        output = factory != null ? factory.createOutput(context) : new DecodeOutput();
        currentIndex = 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void start() {
        // start() works without an explicit prepare(), but an output prepared earlier is kept.
        if (output == null) prepare();
        for (int i = 0; i < clips.length && !released; i++) {
            currentIndex = i;
            if (listener != null) listener.onClipStart(i);
            decodeClip(clips[i], buffers[i % 2]);
            // A clip cut short by release() gets onClipStart but no onClipEnd.
            if (listener != null && !released) listener.onClipEnd(i);
        }
    }

    private void decodeClip(FrameParams clip, FrameBuffer buffer) {
        AVYuvMediaDecoder d = new AVYuvMediaDecoder();
        // Published under the same lock release() takes, so a release either sees this decoder or
        // makes this check return before the decoder is used.
        synchronized (this) {
            if (released) return;
            decoder = d;
        }
        try {
            if (!d.create(clip.name)) return;
            AVFrameInfo info = new AVFrameInfo();
            byte[] data;
            while (!released && (data = d.nextFrame(info)) != null) {
                // Frames are skipped when there is no buffer for this slot, but the decoder still
                // runs through the clip.
                if (buffer == null || data.length == 0) continue;
                // A zero width or height from the decoder falls back to the clip's own size.
                int width = info.width > 0 ? info.width : clip.width;
                int height = info.height > 0 ? info.height : clip.height;
                // pts is multiplied by 1000, so pts 40 gives 40000.
                buffer.setData(data, width, height, output.getType(), info.pts * 1000L);
                buffer.notifyFrameReady();
            }
        } finally {
            // Locked so release() and this cleanup don't touch the decoder field at the same time.
            synchronized (this) {
                d.release();
                decoder = null;
            }
        }
    }

    /** Decoding never waits on a transition here, so there is nothing to resume. */
    public void resume(int index) {
    }

    public void release() {
        synchronized (this) {
            // Setting the flag first stops the clip loop and the frame loop at their next check.
            released = true;
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        }
    }
}
