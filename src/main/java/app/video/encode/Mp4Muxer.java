/*
 * Writes one MP4 segment that several encoder drain threads feed, with the caller running prepare,
 * start, optionally pause and resume, and then stop. The package-private addTrack, writeSampleData
 * and onEncoderStopped are the entry points for the encoder side. One object lock guards the track
 * count, the running list and the pause clock. The file starts writing only when every active
 * encoder has added its track, and it is closed when the last running encoder reports that it
 * stopped.
 */
package app.video.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One recorded segment: an MP4 file fed by its encoders (video, and audio when enabled). The file
 * is written once every encoder has added its track; pause() drops samples until resume(), whose
 * gap is taken out of the timestamps. stop() ends the encoders; the video encoder's listener hears
 * onSegmentDone and onStopped when the file is closed.
 */
public class Mp4Muxer {

    private final String outputPath;
    private final List<BaseEncoder> encoders = new ArrayList<>();
    /**
     * Encoders started by start and not yet reported stopped; when this list empties,
     * onEncoderStopped closes the file.
     */
    private final List<BaseEncoder> running = new ArrayList<>();
    private MediaMuxer muxer;
    private boolean audioEnabled;
    private int orientation;
    private boolean prepared;
    private boolean started;
    private boolean muxing;
    private boolean stopping;
    private boolean paused;
    /**
     * Set at start to the number of active encoders, for example 2 with video and audio; addTrack
     * starts the muxer when addedTracks reaches it.
     */
    private int expectedTracks;
    private int addedTracks;
    private long pauseStartUs = -1;
    /**
     * Total paused time in microseconds from System.nanoTime, subtracted from every later sample
     * timestamp.
     */
    private long pausedUs;

    public Mp4Muxer(String dir, String name) {
        this.outputPath = new File(dir, name).getPath();
    }

    void addEncoder(BaseEncoder encoder) {
        encoders.add(encoder);
    }

    private List<BaseEncoder> activeEncoders() {
        List<BaseEncoder> list = new ArrayList<>();
        for (BaseEncoder e : encoders) {
            // Non-video encoders count only while audio is enabled, so setAudioEnabled must come
            // before prepare and start to matter.
            if (e.isVideo || audioEnabled) list.add(e);
        }
        return list;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOrientation(int degrees) {
        this.orientation = degrees;
        // MediaMuxer takes an orientation hint only before it starts; while muxing, or before
        // prepare, the value is only stored.
        if (muxer != null && !muxing) muxer.setOrientationHint(degrees);
    }

    /** Creates the file and prepares the encoders: onStarted, then onPrepared, reach each listener. */
    public synchronized void prepare() throws IOException {
        if (prepared) return;
        File parent = new File(outputPath).getParentFile();
        if (parent != null) parent.mkdirs();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(orientation);
        for (BaseEncoder e : activeEncoders()) {
            if (e.listener != null) e.listener.onStarted(e);
            // On a failed prepare the file handle is released and prepared stays false.
            if (!e.prepare()) {
                releaseMuxer();
                throw new IOException("encoder could not be prepared");
            }
        }
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /** Starts the encoders' drain threads. */
    public synchronized void start() {
        if (started || !prepared) return;
        List<BaseEncoder> active = activeEncoders();
        // Fixed here, so the track count matches the encoders actually started even if audio is
        // toggled later.
        expectedTracks = active.size();
        running.addAll(active);
        started = true;
        for (BaseEncoder e : active) {
            e.startRecording();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized boolean isMuxing() {
        return muxing;
    }

    synchronized int addTrack(MediaFormat format) {
        if (muxing) throw new IllegalStateException("muxer already started");
        int track = muxer.addTrack(format);
        // With two expected tracks, the first call only adds its track and the second starts the
        // muxer; any call after that throws.
        if (++addedTracks >= expectedTracks) {
            muxer.start();
            muxing = true;
        }
        return track;
    }

    /** Writes one sample unless paused or not yet muxing; returns whether the file is being written. */
    synchronized boolean writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!muxing) return false;
        // Samples arriving during a pause are dropped but still reported as handled.
        if (paused) return true;
        // This changes the caller's BufferInfo: a sample at 5,000,000 µs after 1,200,000 µs of
        // pause is written at 3,800,000, and results below zero become 0.
        info.presentationTimeUs = Math.max(0, info.presentationTimeUs - pausedUs);
        muxer.writeSampleData(track, data, info);
        return true;
    }

    public synchronized void pause() {
        if (paused || !started) return;
        paused = true;
        pauseStartUs = System.nanoTime() / 1000;
        for (BaseEncoder e : encoders) {
            if (e.listener != null) e.listener.onSegmentPaused(e);
        }
    }

    public synchronized void resume() {
        if (!paused) return;
        paused = false;
        // Paused at 10,000,000 µs and resumed at 12,500,000 µs, pausedUs grows by 2,500,000.
        pausedUs += System.nanoTime() / 1000 - pauseStartUs;
        for (BaseEncoder e : encoders) {
            if (e.listener != null) e.listener.onSegmentResumed(e);
        }
    }

    /** Ends the segment; a muxer that never started just releases its file handle. */
    public void stop() {
        List<BaseEncoder> toStop;
        synchronized (this) {
            if (stopping) return;
            stopping = true;
            if (!started) {
                // Never started: every added encoder is released and the file closed, without
                // onSegmentDone or onStopped.
                for (BaseEncoder e : encoders) e.release();
                releaseMuxer();
                return;
            }
            // A copy, because onEncoderStopped removes entries from running and may run while this
            // loop stops encoders.
            toStop = new ArrayList<>(running);
        }
        for (BaseEncoder e : toStop) {
            e.stop();
        }
    }

    void onEncoderStopped(BaseEncoder encoder) {
        synchronized (this) {
            running.remove(encoder);
            // Only the last running encoder's report closes the file.
            if (!running.isEmpty()) return;
            releaseMuxer();
        }
        // The listeners run after the lock is released, and only for video encoders.
        for (BaseEncoder e : encoders) {
            if (e.isVideo && e.listener != null) {
                e.listener.onSegmentDone(e);
                e.listener.onStopped(e);
            }
        }
    }

    private void releaseMuxer() {
        if (muxer == null) return;
        try {
            // MediaMuxer.stop is called only on a started muxer; its errors are printed and
            // release still runs.
            if (muxing) muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        muxer.release();
        muxer = null;
        muxing = false;
    }
}
