package app.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes a raw 16-bit PCM file to AAC in an MP4 file.
 */
public class AudioEncoder {

    public static class EncoderConfig {
        public final String pcmPath;
        public final String outPath;
        public int sampleRate = 44100;
        public int channels = 1;
        public int bitRate = 128000;

        public EncoderConfig(String pcmPath, String outPath) {
            this.pcmPath = pcmPath;
            this.outPath = outPath;
        }
    }

    private static final int TIMEOUT_US = 10000;
    /** Empty dequeues allowed after the last input while the codec drains (about a second). */
    private static final int END_WAIT_TRIES = 100;
    private final EncoderConfig config;

    public AudioEncoder(EncoderConfig config) {
        this.config = config;
    }

    public void encode() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, config.sampleRate, config.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaMuxer muxer = new MediaMuxer(config.outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean muxing = false;
        try (FileInputStream in = new FileInputStream(config.pcmPath)) {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[4096 * config.channels];
            long bytes = 0;
            int track = -1;
            boolean inputDone = false;
            int idle = 0;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        int read = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        long timeUs = bytes / 2 / config.channels * 1000000L / config.sampleRate;
                        if (read <= 0) {
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            bytes += read;
                            codec.queueInputBuffer(index, 0, read, timeUs, 0);
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !muxing) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (index >= 0) {
                    if (!muxing) {
                        track = muxer.addTrack(format);
                        muxer.start();
                        muxing = true;
                    }
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++idle > END_WAIT_TRIES) {
                    break;
                }
            }
        } finally {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            if (muxing) muxer.stop();
            muxer.release();
        }
    }
}
