/*
 * Encodes raw YUV frames into a video track and writes it to an MP4 file through MediaMuxer. The
 * encoder and muxer are built by the first offerEncoder call, which takes the frame size from that
 * frame in place of the configured width and height. Each offerEncoder call queues one frame, then
 * drains the output available so far: the codec-config buffer adds the muxer track and starts the
 * muxer, and later encoded buffers are written to that track. close stops and releases the
 * encoder, then the muxer.
 */
package com.elnenor.media.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * @brief 视频编码器，用于编码YUV数据流
 */
public class AVYuvMediaEncoder {

    /**
     * Null until the first frame reaches offerEncoder.
     */
    private MediaCodec mediaCodec;

    private int mTrackIndex = -1;
    /**
     * Encoded buffers are written only after this is set, which happens when the codec-config
     * buffer arrives.
     */
    private boolean isStartMuxer;

    private EncodeConfig mEncodeConfig;
    private MediaMuxer mMuxer;
    @SuppressLint("NewApi")
    public AVYuvMediaEncoder(EncodeConfig encodeConfig) {
        super();
        this.mEncodeConfig = encodeConfig;

        // Only logs the color format's name; no value is rejected here.
        printColorFormat(encodeConfig.colorFormat);
    }

    private void initMediaCodec() {
        try {
            // The codec is configured for encoding and started before the muxer is opened; an
            // IOException is only printed.
            mediaCodec = MediaCodec.createEncoderByType(mEncodeConfig.mimeType);
            MediaFormat format = MediaFormat.createVideoFormat(mEncodeConfig.mimeType, mEncodeConfig.width, mEncodeConfig.height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mEncodeConfig.bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mEncodeConfig.frameRate);
            // 颜色格式，从YUV数据数组中来
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncodeConfig.colorFormat);
            // I帧间隔
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mEncodeConfig.iFrameInterval);

            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();

            mMuxer = new MediaMuxer(mEncodeConfig.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The orientation hint has to be set before the muxer starts, which happens later in
            // offerEncoder; a rotation of 0 leaves it unset.
            if (mEncodeConfig.rotation != 0) {
                mMuxer.setOrientationHint(mEncodeConfig.rotation);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; values outside the listed YUV420 formats reach the default message.
     */
    private static void printColorFormat(int encodeFormat) {
        switch (encodeFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                Log.e("***", "color format COLOR_FormatYUV420Planar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                Log.e("***", "color format COLOR_FormatYUV420SemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                Log.e("***", "color format COLOR_FormatYUV420PackedPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                Log.e("***", "color format COLOR_FormatYUV420PackedSemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                Log.e("***", "color format COLOR_FormatYUV420Flexible");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                Log.e("***", "color format COLOR_TI_FormatYUV420PackedSemiPlanar");
                break;
            default:
                Log.e("***", "Skipping unsupported color format " + encodeFormat);
                break;
        }
    }

    /**
     * 关闭编码器
     */
    @SuppressLint("NewApi")
    public void close() {
        try {
            // The codec is stopped and released before the muxer; the inner try keeps a muxer
            // failure from reaching the outer catch, and both are only printed.
            mediaCodec.stop();
            mediaCodec.release();
            if (mMuxer != null) {
                try {
                    mMuxer.stop();
                    mMuxer.release();
                    mMuxer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将解码的数据输送至编码器
     */

    @SuppressLint("NewApi")
    public void offerEncoder(AVFrame result) {
        // A null frame or null data is skipped with no effect.
        if (result == null || result.getData() == null) {
            return;
        }

        byte[] data = result.getData();
        // Frame timestamps are milliseconds, so 33 becomes 33,000 µs for the codec.
        long presentationTimeUs = result.getTimestamps() * 1000;

        if (mediaCodec == null) {
            // The first frame's size replaces the configured size before the codec is built.
            mEncodeConfig.width = result.getWidth();
            mEncodeConfig.height = result.getHeight();
            initMediaCodec();
        }

        try {
            // 配置=MediaCodec.CONFIGURE_FLAG_ENCODE 时使用的是INPUT
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            // The dequeue above waits with no time limit for a free input buffer.
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer;
                inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                int length = data.length;
                if (inputBuffer != null) {
                    ((Buffer) inputBuffer).clear();
                    // Data larger than the buffer is cut to its capacity, and the queued length
                    // shrinks to match.
                    if (data.length > inputBuffer.capacity()) { //要填充的数据量太大
                        inputBuffer.put(data, 0, inputBuffer.capacity());
                        length = inputBuffer.capacity();
                    } else {
                        inputBuffer.put(data);
                    }
                }
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
            }

            // MediaCodec.CONFIGURE_FLAG_ENCODE 对应OUTPUT
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Each dequeue waits up to 12,000 µs; the loop ends at the first negative status,
            // including format change and try-again, leaving later output for the next call.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                // Reading the bytes moves the buffer position to the end, which is why position
                // and limit are set again before the write below.
                outputBuffer.get(new byte[bufferInfo.size]);

                // Flags are compared for equality, so only a buffer carrying the codec-config flag
                // alone starts the muxer; buffers drained before that are released without being
                // written.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    // 收到编码配置数据时添加轨道并启动混合器
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    Log.e("***", "encoder output format changed: " + newFormat);
                    mTrackIndex = mMuxer.addTrack(newFormat);
                    mMuxer.start();
                    isStartMuxer = true;
                } else if (isStartMuxer) {
                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                    ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, outputBuffer, bufferInfo);
                }

                // Every dequeued buffer goes back to the codec, written or not.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static class EncodeConfig {
        public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
        public static final int FRAME_RATE = 30;               // 默认帧率 30 fps
        public static final int I_FRAME_INTERVAL = 1;          // 1 秒一个关键帧
        /**
         * 5 * 1024 * 1024 is 5,242,880 bits per second.
         */
        public static final int BIT_RATE = 5 * 1024 * 1024;    // 5 Mbps

        public String outputPath;

        /**
         * 使用的 MediaCodecInfo 实现类支持的颜色格式
         */
        public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

        public int width;
        public int height;
        public String mimeType = MIME_TYPE;
        public int bitRate = BIT_RATE;
        public int frameRate = FRAME_RATE;
        public int iFrameInterval = I_FRAME_INTERVAL;

        public int rotation; // 顺时针旋转角度

        public EncodeConfig(int width, int height, int frameRate, int colorFormat, String outputPath) {
            // Uses an I-frame interval of 1 second.
            this(width, height, frameRate, colorFormat, 1, outputPath);
        }

        public EncodeConfig(int width, int height, int frameRate, int colorFormat, int iFrameInterval, String outputPath) {
            // Derives the bit rate as 0.25 × frame rate × width × height, e.g. 1280x720 at 30 fps
            // gives 6,912,000; this uses the frameRate argument before the fallback below.
            this(width, height, frameRate, colorFormat, iFrameInterval, (int) (0.25F * frameRate * width * height), outputPath);
        }

        public EncodeConfig(int width, int height, int frameRate, int colorFormat, int iFrameInterval, int bitRate, String outputPath) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
            this.iFrameInterval = iFrameInterval;

            // A frame rate of 0 or below becomes 30; through the six-argument constructor a frame
            // rate of 0 also yields a bit rate of 0, which is then recomputed below from 30 fps.
            if (frameRate <= 0) {
                frameRate = FRAME_RATE;
            }

            this.frameRate = frameRate;

            this.colorFormat = colorFormat;

            this.bitRate = bitRate;
            // A bit rate of 0 is derived again from the corrected frame rate, e.g. 1280x720 gives
            // 6,912,000.
            if (this.bitRate == 0) {
                this.bitRate = (int) (0.25F * this.frameRate * width * height);
            }
        }
    }
}
