/*
 * Wraps VideoToolkit audio operations so that each writes into a fresh temp file. On failure it
 * deletes that file and returns a fallback: the input path, the secondary track, or null.
 * AudioThread chains these helpers to cut, concatenate, mix and fade the export audio.
 */
package com.elnenor.video.save.audio;

import androidx.annotation.Nullable;

import app.util.VideoToolkit;
import app.media.process.PcmRecorder;
import app.util.FileUtils2;

public class AudioUtils {

    /**
     * The output takes the input's extension. If clipping fails, the untrimmed input path is
     * returned.
     */
    public static String trimAudio(String path, long startTime, long endTime) {
        String outName;
        outName = tempFileFor(path);
        if (!VideoToolkit.clipVideo(path, startTime, endTime, outName)) {
            FileUtils2.deleteRecursive(outName);
            outName = path;
        }
        return outName;
    }

    /**
     * PcmRecorder writes segStart..segEnd into a temp AAC file, which is then trimmed to its first
     * segEnd - segStart. If trimming fails, trimAudio returns the untrimmed temp file.
     */
    public static String cutSegment(String path, long segStart, long segEnd) {
        String padded = FileUtils2.createTempPath(".aac");
        PcmRecorder recorder =
                new PcmRecorder(path, segStart, segEnd, padded);
        try {
            recorder.run();
            long duration = segEnd - segStart;
            // For example, a segment from 2000 to 7000 is trimmed to the range 0..5000.
            return trimAudio(padded, 0, duration);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            FileUtils2.deleteRecursive(padded);
        }
        // Any Throwable during recording discards the temp file and returns the original path.
        return path;
    }

    // Falls back to the secondary track when mixing fails
    public static String mixTracks(String primary, float primaryLevel,
                                 String secondary, float secondaryLevel) {
        String result = tempFileFor(primary);
        if (!VideoToolkit.mixAudio(primary, primaryLevel,
                secondary, secondaryLevel,
                false, 1000, VideoToolkit.getVideoDuration(primary) >= 2000, 1500, result)) {
            FileUtils2.deleteRecursive(result);
            result = secondary;
        }
        return result;
    }

    /**
     * Returns the input path unchanged if setAudioVolume fails.
     */
    public static String fadeVolume(String input, float level) {
        String result = tempFileFor(input);
        if (!VideoToolkit.setAudioVolume(input, level, true, 1000,
                VideoToolkit.getVideoDuration(input) >= 2000, 1500, result)) {
            FileUtils2.deleteRecursive(result);
            result = input;
        }
        return result;
    }

    /**
     * Returns null on failure, so callers must check the result.
     */
    public static String concatTracks(String... inputs) {
        String result = FileUtils2.createTempPath(".aac");
        if (!VideoToolkit.concatVideos(inputs, result)) {
            FileUtils2.deleteRecursive(result);
            result = null;
        }
        return result;
    }

    @Nullable
    public static String newTempFile(long base) {
        String result = FileUtils2.createTempPath(".aac");
        if (VideoToolkit.createBlankAudio(result, base))
            return result;
        else {
            FileUtils2.deleteRecursive(result);
            return null;
        }
    }

    // Temp path with the same audio extension, or null for other formats
    private static String tempFileFor(String path) {
        if (path.endsWith(".aac")) return FileUtils2.createTempPath(".aac");
        else if (path.endsWith(".wav")) return FileUtils2.createTempPath(".wav");
        else if (path.endsWith(".mp3")) return FileUtils2.createTempPath(".mp3");
        else return null;
    }
}
