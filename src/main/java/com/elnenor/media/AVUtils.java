/*
 * Each public method opens its inputs with MediaExtractor, finds tracks through Track, and takes
 * one of two routes. It either copies compressed samples straight into a new MediaMuxer (clip,
 * extract, concat, plain audio replace), or decodes audio to 16-bit PCM in Pcm, edits it in memory
 * and re-encodes it to AAC (mix, volume, looped or faded replace, blank audio). A muxer accepts
 * tracks only before start, so every route adds all its tracks first and starts the muxer once;
 * stop then finalises and releases it. Extractors belong to their Track and are released by
 * whoever found it.
 */
package com.elnenor.media;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

/**
 * File-level media operations (info, clip, extract, replace, mix, volume, concat, blank audio,
 * one frame) on Android's MediaExtractor, MediaCodec and MediaMuxer. Times are milliseconds; every
 * output is an MP4 container. Each method returns false when it fails.
 */
public class AVUtils {

    /**
     * Each dequeue waits up to 10 ms for a codec buffer.
     */
    private static final int TIMEOUT_US = 10000;
    /** Empty dequeues allowed after the last input while the codec drains (about a second). */
    private static final int END_WAIT_TRIES = 100;
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * Walks every track; the last video and last audio track seen set their fields, and the fields
     * of a kind the file lacks keep whatever info held before. Returns true when at least one
     * audio or video track exists, and false for a missing or unreadable file or a null info.
     */
    public static boolean avInfo(String path, AVInfo info, boolean unused) {
        MediaExtractor extractor = open(path);
        if (extractor == null || info == null) return false;
        try {
            boolean found = false;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // KEY_DURATION is in microseconds, so 10,023,000 becomes 10,023 ms; a track
                // without it counts as 0.
                long dur = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
                if (mime != null && mime.startsWith("video/")) {
                    info.width = format.getInteger(MediaFormat.KEY_WIDTH);
                    info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    info.videoRotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    info.videoDuration = dur;
                    found = true;
                } else if (mime != null && mime.startsWith("audio/")) {
                    info.audioDuration = dur;
                    found = true;
                }
            }
            // With video of 10,000 ms and audio of 10,023 ms, duration is 10,023.
            info.duration = Math.max(info.videoDuration, info.audioDuration);
            return found;
        } finally {
            extractor.release();
        }
    }

    /** Copies every track between startMs and endMs into out, its times starting at 0. */
    public static boolean avClip(String in, long startMs, long endMs, String out) {
        return remux(new String[]{in}, null, startMs, endMs, out);
    }

    /**
     * Writes only the first audio track, whole, with its compressed samples unchanged.
     */
    public static boolean avAudioExtract(String in, String out) {
        return remux(new String[]{in}, "audio/", 0, -1, out);
    }

    /**
     * The video of video with the audio of audio ("" leaves no audio). trimToVideo ends the audio
     * with the video, loop repeats it to fill the video or length ms, fade fades out its last fadeMs.
     */
    public static boolean avAudioReplace(String video, String audio, boolean trimToVideo, boolean loop, int length, boolean fade, int fadeMs, String out) {
        // If creating the muxer throws, this stays null and stop reports false.
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Track v = Track.find(video, "video/");
            if (v == null) return false;
            long videoUs = v.durationUs();
            // The video track is added before any audio track because MediaMuxer takes no tracks
            // once started.
            int videoTrack = muxer.addTrack(v.format);
            Pcm pcm = null;
            Track a = null;
            int audioTrack = -1;
            if (!TextUtils.isEmpty(audio)) {
                // Looping or fading needs the samples themselves, so the audio is decoded to PCM
                // and re-encoded to AAC; otherwise its compressed samples are copied as they are.
                if (fade || loop) {
                    pcm = Pcm.decode(audio);
                    if (pcm == null) return false;
                    // With loop the audio is stretched to the longer of the video and length:
                    // video 10,000 ms and length 12,000 gives 12,000 ms. Without loop the target
                    // is the audio's own length, so nothing is padded; trimToVideo then cuts at
                    // the video's length, 10,000 here.
                    long target = loop ? Math.max(videoUs / 1000, length) : pcm.durationMs();
                    pcm = pcm.fit(target, loop, trimToVideo ? videoUs / 1000 : -1);
                    if (fade) pcm.fadeOut(fadeMs);
                } else {
                    a = Track.find(audio, "audio/");
                    if (a == null) return false;
                    audioTrack = muxer.addTrack(a.format);
                }
            }
            // Without PCM the video and, if present, the audio track are copied after a single
            // start; with no audio argument only the video is written.
            if (pcm == null) {
                muxer.start();
                v.copyTo(muxer, videoTrack, 0, -1, 0);
                // trimToVideo stops the audio copy at the video's duration in microseconds; -1
                // copies it to its end.
                if (a != null) a.copyTo(muxer, audioTrack, 0, trimToVideo ? videoUs : -1, 0);
            } else {
                // encode adds the AAC track, starts the muxer, copies the whole video, then writes
                // the encoded audio.
                pcm.encode(muxer, new int[]{videoTrack}, new Track[]{v});
            }
            if (v != null) v.release();
            if (a != null) a.release();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Success needs both the body and stop; stop also releases the muxer, so this runs on
            // every path.
            ok = stop(muxer) && ok;
        }
        return ok;
    }

    /**
     * The audio of both files mixed at their levels, as long as the first; the second is looped
     * when loop is set. The first file's video track, if it has one, is kept.
     */
    public static boolean avAudioMix(String first, String second, float firstLevel, float secondLevel, boolean keepVideo, boolean unused, boolean loop, int length, boolean fade, int fadeMs, String out) {
        // Both files are decoded whole into memory before anything is written.
        Pcm a = Pcm.decode(first);
        Pcm b = Pcm.decode(second);
        if (a == null || b == null) return false;
        // The second is brought to the first's rate and channel count so samples line up one for
        // one, then fitted with the first's length as the cut, so the result always lasts as long
        // as the first. First 8,000 ms and second 3,000 ms with loop gives the second repeated to
        // 8,000; without loop its last 5,000 ms are silence.
        b = b.convertTo(a.sampleRate, a.channels).fit(Math.max(a.durationMs(), loop ? length : 0), loop, a.durationMs());
        // Each result sample is first * firstLevel + second * secondLevel, rounded and clamped to
        // 16 bits.
        a.mix(firstLevel, b, secondLevel);
        if (fade) a.fadeOut(fadeMs);
        // With keepVideo the first file's video track is copied beside the new audio.
        return a.encodeTo(out, keepVideo ? first : null);
    }

    public static boolean avAudioVolume(String in, float level, boolean loop, int length, boolean fade, int fadeMs, String out) {
        Pcm a = Pcm.decode(in);
        if (a == null) return false;
        // Looping only lengthens: a length at or below the audio's duration leaves it as is.
        if (loop && length > a.durationMs()) a = a.fit(length, true, -1);
        // Scales each sample by level and clamps: level 0.5 turns 1,000 into 500, level 2 turns
        // 20,000 into 32,767.
        a.mix(level, null, 0);
        if (fade) a.fadeOut(fadeMs);
        return a.encodeTo(out, null);
    }

    /** The files one after the other, in the tracks of the first. */
    public static boolean avConcat(String[] in, String out) {
        // Checked before remux, which reads in[0].
        return in != null && in.length > 0 && remux(in, null, 0, -1, out);
    }

    public static boolean avAudioCreateBlankAudio(String out, int sampleRate, long durMs) {
        // Mono 16-bit zeros, encoded as silent AAC: 44,100 Hz for 1,500 ms gives 66,150 frames,
        // 132,300 bytes.
        Pcm pcm = new Pcm(sampleRate, 1, new byte[(int) (sampleRate * durMs / 1000) * 2]);
        return pcm.encodeTo(out, null);
    }

    public static Bitmap avDecodeOneFrame(String path, long timeMs, boolean unused1, boolean unused2, int unused3) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Times go to the retriever in microseconds; OPTION_CLOSEST_SYNC returns the key frame
            // nearest timeMs, so the picture can come from before or after it.
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while releasing is swallowed so it cannot replace the frame or null
            // already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null for an empty path, a path with no file, or one MediaExtractor cannot read; on
     * success the caller owns the extractor and must release it.
     */
    private static MediaExtractor open(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return extractor;
        } catch (Exception e) {
            extractor.release();
            return null;
        }
    }

    /** Copies the tracks whose mime starts with prefix (null: video and audio) of each input in turn. */
    private static boolean remux(String[] inputs, String prefix, long startMs, long endMs, String out) {
        // The chosen tracks of every input go, in input order, into the tracks made from the first
        // input, each input shifted to start where the previous one ended.
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            String[] kinds = prefix != null ? new String[]{prefix} : new String[]{"video/", "audio/"};
            int[] tracks = new int[kinds.length];
            Track[] firsts = new Track[kinds.length];
            boolean any = false;
            for (int k = 0; k < kinds.length; k++) {
                // Only the first input decides which tracks exist; if it has neither kind asked
                // for, no muxer and no file are made.
                firsts[k] = Track.find(inputs[0], kinds[k]);
                any |= firsts[k] != null;
            }
            if (!any) return false;
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            for (int k = 0; k < kinds.length; k++) {
                // A kind the first input lacks gets -1 and is skipped for every later input too.
                tracks[k] = firsts[k] != null ? muxer.addTrack(firsts[k].format) : -1;
            }
            // All tracks are added before this single start, as MediaMuxer requires.
            muxer.start();
            long offsetUs = 0;
            int samples = 0;
            for (int i = 0; i < inputs.length; i++) {
                long longest = 0;
                // The range is applied to each input alike; concat passes 0 and -1, so each is
                // copied whole.
                long fromUs = startMs * 1000;
                for (int k = 0; k < kinds.length; k++) {
                    if (tracks[k] < 0) continue;
                    // The first input's tracks are reused; later inputs are opened afresh, and
                    // their samples are written under the first input's formats.
                    Track t = i == 0 ? firsts[k] : Track.find(inputs[i], kinds[k]);
                    if (t == null) continue;
                    long endUs = endMs >= 0 ? endMs * 1000 : -1;
                    longest = Math.max(longest, t.copyTo(muxer, tracks[k], fromUs, endUs, offsetUs));
                    // Video is copied first and may move its start back to a key frame; the audio
                    // then starts from that same time so both stay in step. Clipping 5,000 to
                    // 8,000 ms with a key frame at 4,200 ms starts both tracks at 4,200 ms,
                    // written as time 0.
                    fromUs = t.fromUs;
                    samples += t.samples;
                    t.release();
                }
                // The next input starts after the longest span written here, so a 10 s video with
                // 10.2 s of audio shifts the next input by 10.2 s.
                offsetUs += longest;
            }
            // a range with no samples in it gives no file
            ok = samples > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ok = stop(muxer) && ok;
        }
        return ok;
    }

    /**
     * Returns false for a null muxer or when MediaMuxer.stop throws, for instance on a muxer that
     * was never started; the muxer is released in every case.
     */
    private static boolean stop(MediaMuxer muxer) {
        if (muxer == null) return false;
        try {
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            muxer.release();
        }
    }

    /** One selected track of a file. */
    private static class Track {
        /**
         * Owned by this Track from find on; release frees it.
         */
        final MediaExtractor extractor;
        final MediaFormat format;
        /**
         * Samples written by copyTo, added up across calls.
         */
        int samples;
        /**
         * The start copyTo really used, after any move back to a key frame.
         */
        long fromUs;

        Track(MediaExtractor extractor, MediaFormat format) {
            this.extractor = extractor;
            this.format = format;
        }

        /**
         * Opens path and selects its first track whose mime starts with prefix; returns null,
         * releasing the extractor, when there is none.
         */
        static Track find(String path, String prefix) {
            MediaExtractor extractor = open(path);
            if (extractor == null) return null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(prefix)) {
                    extractor.selectTrack(i);
                    return new Track(extractor, format);
                }
            }
            extractor.release();
            return null;
        }

        /**
         * Duration from the format in microseconds, 0 when the format has none.
         */
        long durationUs() {
            return format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        }

        /** Writes the samples in [startUs, endUs) (endUs -1: to the end) and returns the span written. */
        long copyTo(MediaMuxer muxer, int track, long startUs, long endUs, long offsetUs) {
            // One sample must fit this buffer; without KEY_MAX_INPUT_SIZE it is 1 MiB.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // A start of 0 needs no seek, since a fresh extractor begins at the first sample.
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // a video piece has to begin on its key frame
                long sync = extractor.getSampleTime();
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only video is moved back; for audio the seek may land before startUs, and those
                // earlier samples are skipped in the loop.
                if (mime != null && mime.startsWith("video/") && sync >= 0 && sync < startUs) startUs = sync;
            }
            fromUs = startUs;
            long last = 0;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) break;
                long time = extractor.getSampleTime();
                // The end is exclusive: a sample at exactly endUs is not written.
                if (endUs >= 0 && time >= endUs) break;
                if (time >= startUs) {
                    // Times are rebased so startUs becomes offsetUs, and the extractor's sync flag
                    // is passed on as a key-frame flag.
                    info.set(0, size, time - startUs + offsetUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(track, buffer, info);
                    samples++;
                    last = Math.max(last, time - startUs);
                }
                // advance returns false at the end of the track, which also ends the copy.
                if (!extractor.advance()) break;
            }
            // The span is the track's remaining length cut at endUs, or the last written sample
            // time when the format has no duration; the larger of that and the last sample time is
            // returned. Duration 10 s, start 4.2 s and end 8 s give min(5.8 s, 3.8 s) = 3.8 s.
            long span = durationUs() > 0 ? Math.min(durationUs() - startUs, endUs >= 0 ? endUs - startUs : Long.MAX_VALUE) : last;
            return Math.max(span, last);
        }

        void release() {
            extractor.release();
        }
    }

    /** 16-bit interleaved PCM decoded from, or to be encoded into, an audio track. */
    private static class Pcm {
        final int sampleRate;
        final int channels;
        /**
         * Little-endian 16-bit samples with channels interleaved; every constructor call here
         * gives it an even length.
         */
        byte[] data;

        Pcm(int sampleRate, int channels, byte[] data) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.data = data;
        }

        /**
         * Whole frames over the rate: 176,400 bytes of stereo at 44,100 Hz are 44,100 frames,
         * 1,000 ms.
         */
        long durationMs() {
            return data.length / 2L / channels * 1000 / sampleRate;
        }

        /**
         * Decodes the file's first audio track whole into memory; returns null when there is none
         * or the codec fails. The decoder and extractor are released on every path.
         */
        static Pcm decode(String path) {
            Track t = Track.find(path, "audio/");
            if (t == null) return null;
            MediaCodec codec = null;
            try {
                codec = MediaCodec.createDecoderByType(t.format.getString(MediaFormat.KEY_MIME));
                codec.configure(t.format, null, null, 0);
                codec.start();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                MediaFormat pcmFormat = t.format;
                boolean inputDone = false;
                int idle = 0;
                while (true) {
                    if (!inputDone) {
                        int in = codec.dequeueInputBuffer(TIMEOUT_US);
                        if (in >= 0) {
                            int size = t.extractor.readSampleData(codec.getInputBuffer(in), 0);
                            if (size < 0) {
                                // At the end of input an empty buffer carries the end-of-stream
                                // flag so the decoder flushes what it holds.
                                codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                codec.queueInputBuffer(in, 0, size, t.extractor.getSampleTime(), 0);
                                t.extractor.advance();
                            }
                        }
                    }
                    int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Rate and channel count are read from the decoder's output format once it
                        // reports one; until then the track's format is used.
                        pcmFormat = codec.getOutputFormat();
                    } else if (index >= 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        byte[] chunk = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(chunk);
                        out.write(chunk, 0, chunk.length);
                        codec.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++idle > END_WAIT_TRIES) {
                        break;
                    }
                }
                // Missing keys fall back to 44,100 Hz and one channel.
                int rate = pcmFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                int ch = pcmFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
                byte[] bytes = out.toByteArray();
                // A trailing odd byte is dropped so every sample has both of its bytes.
                return new Pcm(rate, ch, bytes.length % 2 == 0 ? bytes : java.util.Arrays.copyOf(bytes, bytes.length - 1));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (codec != null) codec.release();
                t.release();
            }
        }

        /**
         * The low byte is read unsigned and the high byte signed, so the sign survives: bytes
         * 0x18, 0xFC give -1,024 | 24 = -1,000.
         */
        short sample(int i) {
            return (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }

        /**
         * Clamps to the 16-bit range before writing low then high byte, so 40,000 is stored as
         * 32,767 and -40,000 as -32,768.
         */
        void put(int i, int value) {
            value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
            data[2 * i] = (byte) value;
            data[2 * i + 1] = (byte) (value >> 8);
        }

        /** Nearest-sample resampling and channel mapping. */
        Pcm convertTo(int rate, int ch) {
            // Returns this same object when nothing changes.
            if (rate == sampleRate && ch == channels) return this;
            // Frame count is scaled by the rate ratio: one second at 48,000 Hz becomes 44,100
            // frames at 44,100 Hz.
            int frames = (int) ((long) data.length / 2 / channels * rate / sampleRate);
            Pcm out = new Pcm(rate, ch, new byte[frames * ch * 2]);
            for (int f = 0; f < frames; f++) {
                // Each output frame takes the source frame at the same time, rounded down: output
                // frame 441 reads source frame 441 * 48,000 / 44,100 = 480.
                int src = (int) ((long) f * sampleRate / rate);
                // Output channel c reads source channel c, or the source's last one when it has
                // fewer: mono fills both stereo channels, and stereo to mono keeps the first.
                for (int c = 0; c < ch; c++) out.put(f * ch + c, sample(src * channels + Math.min(c, channels - 1)));
            }
            return out;
        }

        /** Repeats (loop) or pads with silence up to targetMs, then cuts at limitMs (-1: no cut). */
        Pcm fit(long targetMs, boolean loop, long limitMs) {
            int frameBytes = 2 * channels;
            // The length is limitMs when given, otherwise the larger of targetMs and the current
            // length.
            long ms = limitMs >= 0 ? limitMs : Math.max(targetMs, durationMs());
            int size = (int) (ms * sampleRate / 1000) * frameBytes;
            // Without loop the result is no longer than the larger of the data and the target, and
            // bytes past the data stay zero, which is silence.
            if (!loop) size = Math.min(size, Math.max(data.length, (int) (targetMs * sampleRate / 1000) * frameBytes));
            byte[] out = new byte[size];
            // Copies the data again at each multiple of its length until size is full, the last
            // copy cut short, so 2,000 ms looped to 5,000 ms gives two and a half copies. Empty
            // data leaves all silence.
            for (int pos = 0; pos < size && data.length > 0; pos += data.length) {
                System.arraycopy(data, 0, out, pos, Math.min(data.length, size - pos));
                if (!loop) break;
            }
            return new Pcm(sampleRate, channels, out);
        }

        /** this = this * level + other * otherLevel (other may be null). */
        void mix(float level, Pcm other, float otherLevel) {
            int n = data.length / 2;
            for (int i = 0; i < n; i++) {
                float v = sample(i) * level;
                // Samples of other past its end add nothing.
                if (other != null && i < other.data.length / 2) v += other.sample(i) * otherLevel;
                put(i, Math.round(v));
            }
        }

        void fadeOut(int fadeMs) {
            int frames = data.length / 2 / channels;
            // The fade covers the last fadeMs, or the whole audio when that is shorter; a fadeMs
            // of 0 or less changes nothing, since the loop then never runs.
            int fadeFrames = Math.min(frames, (int) ((long) fadeMs * sampleRate / 1000));
            for (int f = frames - fadeFrames; f < frames; f++) {
                // Gain falls linearly from 1 at the first faded frame to 1/fadeFrames at the last:
                // with 4 fade frames the gains are 1, 0.75, 0.5, 0.25.
                float gain = (frames - f) / (float) fadeFrames;
                for (int c = 0; c < channels; c++) put(f * channels + c, Math.round(sample(f * channels + c) * gain));
            }
        }

        /**
         * Writes the samples as AAC into a new MP4 at out. When videoSource is given, its first
         * video track is added first and copied alongside. Returns true only if the whole write
         * and the stop succeed.
         */
        boolean encodeTo(String out, String videoSource) {
            MediaMuxer muxer = null;
            boolean ok = false;
            try {
                muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                Track v = videoSource != null ? Track.find(videoSource, "video/") : null;
                int[] tracks = new int[]{v != null ? muxer.addTrack(v.format) : -1};
                encode(muxer, tracks, new Track[]{v});
                if (v != null) v.release();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ok = stop(muxer) && ok;
            }
            return ok;
        }

        /** AAC-encodes the samples into muxer, starting it once the audio track is added and then copying the given tracks. */
        void encode(MediaMuxer muxer, int[] others, Track[] sources) throws Exception {
            // The encoder uses the PCM's own rate and channels at 128 kbit/s.
            MediaFormat format = MediaFormat.createAudioFormat(AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
            MediaCodec codec = MediaCodec.createEncoderByType(AAC);
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int track = -1;
                int pos = 0;
                boolean inputDone = false;
                int idle = 0;
                while (true) {
                    if (!inputDone) {
                        int in = codec.dequeueInputBuffer(TIMEOUT_US);
                        if (in >= 0) {
                            ByteBuffer buffer = codec.getInputBuffer(in);
                            // A chunk is at most 4,096 * channels bytes, that is 2,048 frames, and
                            // no more than the buffer or the data left hold.
                            int size = Math.min(buffer.remaining(), Math.min(4096 * channels, data.length - pos));
                            // The timestamp counts frames already queued: after one full stereo
                            // chunk at 44,100 Hz, pos is 8,192 and the next chunk is stamped 2,048
                            // * 1,000,000 / 44,100 = 46,439 µs.
                            long timeUs = pos / 2L / channels * 1000000 / sampleRate;
                            buffer.put(data, pos, size);
                            pos += size;
                            // The chunk that uses up the data carries the end-of-stream flag;
                            // empty data sends one empty end-of-stream chunk.
                            inputDone = pos >= data.length;
                            codec.queueInputBuffer(in, 0, size, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        }
                    }
                    int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                    // The muxer is started on the first format change or output buffer, so its
                    // audio track takes the encoder's output format whenever the encoder reports
                    // one.
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && track < 0) {
                        track = startMuxer(muxer, codec.getOutputFormat(), others, sources);
                    } else if (index >= 0) {
                        if (track < 0) track = startMuxer(muxer, format, others, sources);
                        // Codec-config buffers are not written as samples, and empty buffers are
                        // skipped.
                        if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                        }
                        codec.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++idle > END_WAIT_TRIES) {
                        break;
                    }
                }
                // If the encoder never produced output, the muxer is still started here so the
                // other tracks get copied.
                if (track < 0) startMuxer(muxer, format, others, sources);
            } finally {
                codec.stop();
                codec.release();
            }
        }

        /**
         * Adds the audio track last, starts the muxer, then copies each given source whole into
         * its track, so all of those samples are written before any audio.
         */
        private static int startMuxer(MediaMuxer muxer, MediaFormat format, int[] others, Track[] sources) {
            int track = muxer.addTrack(format);
            muxer.start();
            for (int i = 0; i < others.length; i++) {
                if (others[i] >= 0 && sources[i] != null) sources[i].copyTo(muxer, others[i], 0, -1, 0);
            }
            return track;
        }
    }
}
