/*
 * Creates an empty file and registers tracks for its path with ShadowMediaExtractor, so a
 * MediaExtractor opened on that path in a Robolectric test sees those tracks. The file on disk
 * holds no bytes; the formats and sample bytes live only in the shadow.
 */
package com.elnenor.media;

import android.media.MediaFormat;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * Test media: a file on disk whose tracks Robolectric's MediaExtractor serves (its codecs pass
 * the sample bytes through).
 */
public final class MediaFixtures {
    private MediaFixtures() {
    }

    /** A file with a video track (when width > 0) and an audio track (when audioMs > 0). */
    public static File video(File dir, String name, String mime, int width, int height, long videoMs, long audioMs) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        // A width of 0 leaves out the video track. Durations come in milliseconds and are stored
        // in microseconds, so 2000 ms becomes 2000000.
        if (width > 0) {
            MediaFormat v = MediaFormat.createVideoFormat(mime, width, height);
            v.setLong(MediaFormat.KEY_DURATION, videoMs * 1000);
            v.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
            v.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // Sample bytes for two 4:2:0 frames of width*height*3/2 each; for example, 320x240
            // gives 230400 bytes.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), v, new byte[width * height * 3 / 2 * 2]);
        }
        if (audioMs > 0) {
            // Audio is always AAC, mono, at 44100 Hz, with a fixed 4096-byte sample.
            MediaFormat a = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
            a.setLong(MediaFormat.KEY_DURATION, audioMs * 1000);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), a, new byte[4096]);
        }
        return file;
    }
}
