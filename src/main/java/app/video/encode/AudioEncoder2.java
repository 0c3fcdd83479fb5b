package app.video.encode;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The recording's sound: the microphone (44.1 kHz mono, 16 bit) encoded to AAC into the segment's
 * Mp4Muxer. A capture thread feeds the codec while the segment records.
 */
public class AudioEncoder2 extends BaseEncoder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int FRAME_BYTES = 2048;
    private Thread captureThread;
    private volatile boolean capturing;

    public AudioEncoder2(Mp4Muxer muxer, SegmentListener listener) {
        super(muxer, listener);
        this.isVideo = false;
    }

    @Override
    public boolean prepare() throws IOException {
        if (mediaCodec != null) return false;
        trackIndex = -1;
        endOfStream = false;
        muxerStarted = false;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        if (listener != null) listener.onPrepared(this);
        return true;
    }

    @Override
    void startRecording() {
        super.startRecording();
        capturing = true;
        captureThread = new Thread(this::capture, "AudioCapture");
        captureThread.start();
    }

    @SuppressLint("MissingPermission")
    private void capture() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_BYTES * 4));
            record.startRecording();
            byte[] buffer = new byte[FRAME_BYTES];
            long startNs = System.nanoTime();
            while (capturing && isRecording()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) encode(buffer, read, (System.nanoTime() - startNs) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }

    private synchronized void encode(byte[] data, int length, long timeUs) {
        MediaCodec codec = mediaCodec;
        if (codec == null) return;
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return;
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        input.put(data, 0, Math.min(length, input.remaining()));
        codec.queueInputBuffer(index, 0, input.position(), timeUs, 0);
        frameAvailableSoon();
    }

    @Override
    protected synchronized void signalEndOfStream() {
        capturing = false;
        super.signalEndOfStream();
    }

    @Override
    public synchronized void release() {
        capturing = false;
        super.release();
    }
}
