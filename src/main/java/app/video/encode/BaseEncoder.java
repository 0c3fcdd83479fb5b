package app.video.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the recording encoders. Each owns a MediaCodec, registers with the segment's Mp4Muxer
 * and, once the muxer starts it, drains the codec into the muxer on its own thread: a drain after
 * each frameAvailableSoon(), a last one after stop() has signalled the end of the stream.
 */
public abstract class BaseEncoder implements Runnable {

    /** Segment events. Each encoder reports to its own listener (null: none). */
    public interface SegmentListener {
        void onPrepared(BaseEncoder encoder);

        void onStarted(BaseEncoder encoder);

        void onSegmentPaused(BaseEncoder encoder);

        void onSegmentResumed(BaseEncoder encoder);

        void onSegmentDone(BaseEncoder encoder);

        void onStopped(BaseEncoder encoder);

        void onRecordError(BaseEncoder encoder, String msg);
    }

    private static final int TIMEOUT_US = 10000;
    /** Empty dequeues allowed while waiting for the end of the stream (about a second). */
    private static final int END_WAIT_TRIES = 100;

    protected final Mp4Muxer muxer;
    protected SegmentListener listener;
    protected boolean isVideo;
    protected MediaCodec mediaCodec;
    protected int trackIndex = -1;
    protected boolean endOfStream;
    protected boolean muxerStarted;

    private final Object sync = new Object();
    private volatile boolean recording;
    private boolean stopRequested;
    private int pendingFrames;
    private Thread thread;

    public BaseEncoder(Mp4Muxer muxer, SegmentListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        if (muxer != null) {
            muxer.addEncoder(this);
        }
    }

    /** Creates and configures the codec; true when it is ready to start. */
    public abstract boolean prepare() throws IOException;

    /** Starts the drain thread; Mp4Muxer.start calls it once the codec is prepared. */
    void startRecording() {
        synchronized (sync) {
            if (thread != null) return;
            recording = true;
            stopRequested = false;
            thread = new Thread(this, isVideo ? "VideoEncoder" : "AudioEncoder");
            thread.start();
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /** A frame was queued or drawn: the drain thread takes its output. */
    public void frameAvailableSoon() {
        synchronized (sync) {
            if (!recording || stopRequested) return;
            pendingFrames++;
            sync.notifyAll();
        }
    }

    /** Ends the stream. The drain thread writes what is left, releases the codec and tells the muxer. */
    public void stop() {
        synchronized (sync) {
            if (thread == null) {
                recording = false;
                return;
            }
            if (stopRequested) return;
            stopRequested = true;
            sync.notifyAll();
        }
    }

    /** Waits until the drain thread has ended (after stop()). */
    public void join() throws InterruptedException {
        Thread t = thread;
        if (t != null) t.join();
    }

    @Override
    public void run() {
        try {
            while (true) {
                boolean last;
                synchronized (sync) {
                    while (pendingFrames == 0 && !stopRequested) {
                        sync.wait();
                    }
                    last = stopRequested;
                    if (!last) pendingFrames--;
                }
                if (last) {
                    signalEndOfStream();
                    drain(true);
                    break;
                }
                drain(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) listener.onRecordError(this, "encode fail:" + e);
        } finally {
            recording = false;
            release();
            if (muxer != null) muxer.onEncoderStopped(this);
        }
    }

    /** Moves the codec's output into the muxer; untilEnd waits for the end of the stream. */
    protected void drain(boolean untilEnd) {
        if (mediaCodec == null) return;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int tries = 0;
        while (true) {
            int index = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++tries > END_WAIT_TRIES) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mediaCodec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                muxerStarted = muxer.isMuxing();
            } else if (index >= 0) {
                ByteBuffer data = mediaCodec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && trackIndex >= 0 && data != null) {
                    muxerStarted = muxer.writeSampleData(trackIndex, data, info);
                }
                mediaCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                    break;
                }
            }
        }
    }

    /** Queues an empty end-of-stream input buffer (encoders fed by buffers). */
    protected void signalEndOfStream() {
        if (mediaCodec == null) return;
        int index = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            mediaCodec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        endOfStream = true;
    }

    public void release() {
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaCodec.release();
            mediaCodec = null;
        }
    }
}
