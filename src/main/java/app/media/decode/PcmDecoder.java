/*
 * Runs a MediaExtractor into a MediaCodec decoder in one synchronous loop that feeds input and
 * drains output on each pass. The first track whose mime starts with "audio/" is chosen, and its
 * format reaches the listener before the codec is made. decode() returns true once the loop ends,
 * whether the stream ended, the listener stopped it or the drain gave up. It returns false when no
 * audio track exists or anything throws. The codec and extractor are always released in the
 * finally block.
 */
package app.media.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to 16-bit PCM, handing each chunk with its time (us) to
 * the listener until the track ends or the listener returns true. decode() works on the calling
 * thread.
 */
public class PcmDecoder {

    public interface PcmDecoderListener {
        void onFormat(String mime, int sampleRate, int channelCount, long durationUs);

        /** Returns true to stop decoding. */
        boolean onData(byte[] sampleData, long presentationTimeUs);
    }

    /**
     * 10 ms wait for each input and output dequeue.
     */
    private static final int TIMEOUT_US = 10000;
    /** Empty dequeues allowed after the last input while the codec drains (about a second). */
    private static final int END_WAIT_TRIES = 100;
    private final String path;
    /**
     * May be null; decoding then still runs, but the chunks are dropped.
     */
    private PcmDecoderListener listener;

    public PcmDecoder(String path) {
        this.path = path;
    }

    public void setListener(PcmDecoderListener listener) {
        this.listener = listener;
    }

    /** Returns false when the file has no decodable audio track. */
    public boolean decode() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) return false;
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (listener != null) {
                // A missing sample rate, channel count or duration is reported as 0, not skipped.
                listener.onFormat(mime,
                        format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0,
                        format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0,
                        format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0);
            }
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int idle = 0;
            while (true) {
                if (!inputDone) {
                    // While input lasts, each pass tries to queue one sample; a full codec
                    // (negative index) just skips to draining.
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged end-of-stream tells the codec to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    // The bytes are copied out before releaseOutputBuffer hands the buffer back to
                    // the codec, so the listener keeps a chunk it may store.
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    codec.releaseOutputBuffer(index, false);
                    // Empty buffers, such as an end-of-stream buffer of size 0, are not passed to
                    // the listener but still end the loop when flagged.
                    boolean stop = chunk.length > 0 && listener != null && listener.onData(chunk, info.presentationTimeUs);
                    if (stop || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++idle > END_WAIT_TRIES) {
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (codec != null) {
                try {
                    // stop can throw if the codec never started, such as when configure failed, so
                    // its failure is ignored and release still runs.
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }
}
