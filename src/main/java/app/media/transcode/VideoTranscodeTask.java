/*
 * Decodes the source to YUV frames, scales each to the requested size with scaleYuv, and feeds an
 * encoder that writes a video-only file next to the output. The encoder is built on the first
 * frame, so it takes that frame's colour layout, the decoder's frame rate (or the encoder default)
 * and the source rotation. After encoding, the source audio is merged in if it has any; otherwise
 * the video file is renamed to the output. success is set only at that last step, and the
 * temporary file is deleted in every case.
 */
package app.media.transcode;

import android.content.Context;
import android.media.MediaCodecInfo;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.codec.AVFrame;
import com.elnenor.media.codec.AVYuvMediaDecoder;
import com.elnenor.media.codec.AVYuvMediaEncoder;

import java.io.File;

/**
 * Re-encodes a video at another size: its frames are decoded to YUV, scaled (nearest sample) and
 * encoded to H.264; the source's audio track is then put back. run() works on the calling thread.
 */
public class VideoTranscodeTask implements Runnable {

    public static class TranscodeBuilder {
        private String source;
        private String output;
        private int width;
        private int height;

        /**
         * The context is not kept; the builder only holds the paths and the size.
         */
        public TranscodeBuilder(Context context) {
        }

        public TranscodeBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public TranscodeBuilder setOutput(String output) {
            this.output = output;
            return this;
        }

        public TranscodeBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoTranscodeTask build() {
            return new VideoTranscodeTask(source, output, width, height);
        }
    }

    private final String source;
    private final String output;
    private final int width;
    private final int height;
    /**
     * Stays false on every early return, such as a source that can't be opened or one that yields
     * no frames.
     */
    private boolean success;

    private VideoTranscodeTask(String source, String output, int width, int height) {
        this.source = source;
        this.output = output;
        this.width = width;
        this.height = height;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void run() {
        AVYuvMediaDecoder decoder = new AVYuvMediaDecoder();
        // Nothing needs cleaning up yet here, so a failed create just returns.
        if (!decoder.create(source)) return;
        AVInfo info = new AVInfo();
        // The result isn't checked; a failed read leaves rotation and audio duration at their zero
        // defaults, so no audio is merged.
        AVUtils.avInfo(source, info, false);
        String videoOnly = output + ".video.mp4";
        AVYuvMediaEncoder encoder = null;
        try {
            AVFrameInfo frameInfo = new AVFrameInfo();
            AVFrame frame = new AVFrame();
            byte[] data;
            int frames = 0;
            while ((data = decoder.nextFrame(frameInfo)) != null) {
                // The layout is checked on every frame, but only the value seen on the first frame
                // picks the encoder's colour format.
                boolean planar = decoder.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                if (encoder == null) {
                    int fps = decoder.getFrameRate() > 0 ? decoder.getFrameRate() : AVYuvMediaEncoder.EncodeConfig.FRAME_RATE;
                    int color = planar ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                            : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    AVYuvMediaEncoder.EncodeConfig config = new AVYuvMediaEncoder.EncodeConfig(width, height, fps, color, videoOnly);
                    config.rotation = info.videoRotation;
                    encoder = new AVYuvMediaEncoder(config);
                }
                frame.setData(scaleYuv(data, frameInfo.width, frameInfo.height, width, height, planar));
                frame.setWidth(width);
                frame.setHeight(height);
                frame.setTimestamps(frameInfo.pts);
                encoder.offerEncoder(frame);
                frames++;
            }
            // Closing here finishes the video file before it is tested; the reference is cleared
            // so finally doesn't close it again.
            if (encoder != null) encoder.close();
            encoder = null;
            // With no frames, or no file written, success stays false.
            if (frames == 0 || !new File(videoOnly).exists()) return;
            success = info.audioDuration > 0
                    ? AVUtils.avAudioReplace(videoOnly, source, true, false, 0, false, 0, output)
                    : new File(videoOnly).renameTo(new File(output));
        } finally {
            if (encoder != null) encoder.close();
            decoder.release();
            // After a successful rename the temporary path no longer exists, so this delete is a
            // harmless no-op; after a merge or a failure it removes the temporary file.
            new File(videoOnly).delete();
        }
    }

    /**
     * Nearest-sample scaling of a YUV 4:2:0 frame, planar (Y, U, V) or semi-planar (Y, interleaved
     * UV). A frame shorter than its size says is read as far as it goes.
     */
    static byte[] scaleYuv(byte[] src, int srcW, int srcH, int dstW, int dstH, boolean planar) {
        // Output holds a full luma plane plus two quarter-size chroma planes: a 4x4 frame takes 16
        // + 8 = 24 bytes.
        byte[] dst = new byte[dstW * dstH * 3 / 2];
        // Without a valid source size the frame stays all zero rather than dividing by zero.
        if (srcW <= 0 || srcH <= 0) return dst;
        for (int y = 0; y < dstH; y++) {
            // Nearest sample: from height 4 to 2, output row 1 reads source row 1*4/2 = 2; the
            // matching column gives index 2*4 + 1*4/2 = 10.
            int sy = y * srcH / dstH;
            for (int x = 0; x < dstW; x++) {
                int s = sy * srcW + x * srcW / dstW;
                // Bytes past the end of a short source are left at 0 instead of throwing.
                if (s < src.length) dst[y * dstW + x] = src[s];
            }
        }
        // Chroma planes are half size in each direction; integer halves drop the last column or
        // row of odd sizes.
        int srcCw = srcW / 2, srcCh = srcH / 2, dstCw = dstW / 2, dstCh = dstH / 2;
        int srcY = srcW * srcH, dstY = dstW * dstH;
        for (int y = 0; y < dstCh; y++) {
            int sy = y * srcCh / dstCh;
            for (int x = 0; x < dstCw; x++) {
                int sx = x * srcCw / dstCw;
                if (planar) {
                    // Planar: U starts right after luma and V after U, each row srcCw bytes long.
                    int su = srcY + sy * srcCw + sx, sv = srcY + srcCw * srcCh + sy * srcCw + sx;
                    if (su < src.length) dst[dstY + y * dstCw + x] = src[su];
                    if (sv < src.length) dst[dstY + dstCw * dstCh + y * dstCw + x] = src[sv];
                } else {
                    // Semi-planar: UV pairs lie in one plane whose rows are srcW bytes (srcCw
                    // pairs), so both indices step by 2 per chroma column.
                    int s = srcY + sy * srcW + sx * 2;
                    int d = dstY + y * dstW + x * 2;
                    // A pair is copied only when both of its bytes exist in the source.
                    if (s + 1 < src.length) {
                        dst[d] = src[s];
                        dst[d + 1] = src[s + 1];
                    }
                }
            }
        }
        return dst;
    }
}
