/*
 * Decoder with a factory that ignores its flag and a create that can also seek.
 */
package com.elnenor.media;

import com.elnenor.media.codec.AVYuvMediaDecoder;

/**
 * The name PlayRenderer gives the frame decoder: {@link AVYuvMediaDecoder}.
 */
public class AVVideoDecoder extends AVYuvMediaDecoder {

    public static AVVideoDecoder build(boolean unused) {
        return new AVVideoDecoder();
    }

    /** Opens the file and, when startMs is above 0, seeks there; fps is not needed to decode. */
    public boolean create(String file, int startMs, int fps) {
        // No seek is tried when opening fails, and a startMs of 0 or less skips it.
        return create(file) && (startMs <= 0 || seek(startMs, false));
    }
}
