/*
 * Shadows MediaMuxer so that whatever a test writes through it can be read back. The constructor
 * keys an Output record by the muxer's native handle. nativeAddTrack rebuilds each track's
 * MediaFormat from the key and value arrays, and nativeWriteSampleData appends sample bytes and
 * keeps the latest time per track. nativeStop removes the record and registers every track with
 * ShadowMediaExtractor under the file's path. Each hook also calls the parent shadow, so the calls
 * must come in muxer order: construct, add tracks, write, stop.
 */
package com.elnenor.media;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test shadow: Robolectric's MediaMuxer, plus on stop() each track is served back by MediaExtractor
 * for that file, so a file one step writes can be read by the next. As on a device, stop() fails
 * when a track got no samples. A track format without a duration gets its last sample time.
 */
@Implements(MediaMuxer.class)
public class ReadableMuxerShadow extends ShadowMediaMuxer {

    /**
     * One muxer's file. The three lists are indexed by track number in the order the tracks were
     * added, and always grow together.
     */
    private static final class Output {
        final String path;
        final List<MediaFormat> formats = new ArrayList<>();
        final List<ByteArrayOutputStream> samples = new ArrayList<>();
        final List<Long> lastTimeUs = new ArrayList<>();

        Output(String path) {
            this.path = path;
        }
    }

    /**
     * Static because the native hooks are static and receive only the handle; concurrent so that
     * muxers on different threads can add and remove records at the same time.
     */
    private static final Map<Long, Output> outputs = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        // Read after the parent constructor has run, so it matches the handle that the native
        // hooks below receive.
        long handle = ReflectionHelpers.getField(muxer, "mNativeObject");
        outputs.put(handle, new Output(path));
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        Output out = outputs.get(handle);
        MediaFormat format = new MediaFormat();
        // Only Integer, Long, Float, String and ByteBuffer values are copied; values of other
        // types are not in the rebuilt format.
        for (int i = 0; i < keys.length; i++) {
            Object v = values[i];
            if (v instanceof Integer) format.setInteger(keys[i], (Integer) v);
            else if (v instanceof Long) format.setLong(keys[i], (Long) v);
            else if (v instanceof Float) format.setFloat(keys[i], (Float) v);
            else if (v instanceof String) format.setString(keys[i], (String) v);
            else if (v instanceof ByteBuffer) format.setByteBuffer(keys[i], (ByteBuffer) v);
        }
        out.formats.add(format);
        out.samples.add(new ByteArrayOutputStream());
        out.lastTimeUs.add(0L);
        // The parent's return value is the track index that callers later pass to
        // nativeWriteSampleData, where it indexes the lists filled above.
        return ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
        Output out = outputs.get(handle);
        byte[] bytes = new byte[size];
        // duplicate() has its own position, so reading from offset leaves the caller's buffer as
        // it was for the parent call below.
        ByteBuffer copy = buffer.duplicate();
        copy.position(offset);
        copy.get(bytes);
        out.samples.get(track).write(bytes, 0, size);
        // Keeps the largest time so far, so samples written out of order still give the track's
        // end; for example, times 0, 66666, 33333 keep 66666.
        out.lastTimeUs.set(track, Math.max(out.lastTimeUs.get(track), timeUs));
        ShadowMediaMuxer.nativeWriteSampleData(handle, track, buffer, offset, size, timeUs, flags);
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        // The record is removed before the checks, so it is gone even when stop throws.
        Output out = outputs.remove(handle);
        for (ByteArrayOutputStream samples : out.samples) {
            // as on a device: a file with an empty track can't be finished
            if (samples.size() == 0) throw new IllegalStateException("Failed to stop the muxer");
        }
        for (int i = 0; i < out.formats.size(); i++) {
            MediaFormat format = out.formats.get(i);
            byte[] samples = out.samples.get(i).toByteArray();
            // A format that already has a duration keeps it; otherwise the last sample time, in
            // microseconds, becomes the duration.
            if (!format.containsKey(MediaFormat.KEY_DURATION)) format.setLong(MediaFormat.KEY_DURATION, out.lastTimeUs.get(i));
            // Registered under the path the muxer wrote, so a MediaExtractor opened on that file
            // next finds these tracks in the order they were added.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(out.path), format, samples);
        }
    }
}
