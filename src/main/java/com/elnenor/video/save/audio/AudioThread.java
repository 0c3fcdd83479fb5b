/*
 * Builds the audio track for a video export on its own thread, and getResult joins that thread
 * before returning the path it produced. run starts from config.musicPath. When videoVolume is
 * positive, it collects the clips' audio, cuts the music to the export duration and mixes the two.
 * When the clips give no usable audio, or the video volume is zero, only the music is cut and
 * faded. Any Throwable leaves the result null and is sent to the crash reporter.
 */
package com.elnenor.video.save.audio;

import android.text.TextUtils;

import com.elnenor.video.save.ExportParams;
import com.elnenor.videosupportlibs.c.a.FrameParams;
import com.tencent.bugly.crashreport.CrashReport;
import app.util.FileUtils2;
import app.util.VideoToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioThread extends Thread {
    private ExportParams config;
    /**
     * Written by the worker thread and read by getResult after join; null means no audio was
     * produced.
     */
    private volatile String result = null;
    /**
     * Starts as the music path, and each processing step replaces it with that step's output.
     */
    private String outputPath;

    public AudioThread(ExportParams config) {
        this.config = config;
    }

    private void processTrack(String audio) {
        // mixTracks hands back outputPath itself when mixing fails, so the music alone becomes the
        // result.
        result = AudioUtils.mixTracks(audio, config.videoVolume, outputPath, config.musicVolume);
    }

    private void cutToDuration() {
        // Round the duration up to whole seconds
        long fixedDuration = (long) Math.ceil(getDuration() / 1000.0) * 1000;
        // For example, 4200 ms becomes 5000 ms and the segment spans config.width to config.width
        // + 5000; cutSegment returns its input path if recording throws.
        outputPath = AudioUtils.cutSegment(outputPath, config.width, config.width + fixedDuration);
    }

    private long getDuration() {
        return config.duration;
    }

    /**
     * Returns a playable path or null. A single flipped clip, or one whose extraction fails,
     * yields null rather than a blank track.
     */
    private String buildAudio() {
        List<AudioItem> list = new ArrayList<>();
        String audio = null;
        // Every clip adds one entry to the list. A flipped clip, or one whose audio cannot be
        // extracted, gets a blank track sized by its duration. That blank track is null if it cannot
        // be created.
        if (config.clips.size() > 1) {
            for (int i = 0; i < config.clips.size(); ++i) {
                FrameParams params = config.clips.get(i);
                AudioItem audio1 = new AudioItem();
                // isValidFile needs a non-empty path to an existing file with nonzero length.
                if (params.flipped || !isValidFile(params.name)) {
                    audio1.path = AudioUtils.newTempFile(params.duration);
                } else {
                    audio1.path = FileUtils2.createTempPath(".aac");
                    if (!VideoToolkit.extractAudio(params.name, audio1.path) ||
                            !isValidFile(audio1.path)) {
                        audio1.path = AudioUtils.newTempFile(params.duration);
                    }
                }
                long dur = params.duration;
                list.add(audio1);
            }
            // mergeSegments skips null and empty entries before concatenating.
            audio = mergeSegments(list);
        } else if (!config.clips.get(0).flipped) {
            String tempPath = FileUtils2.createTempPath(".aac");
            if (VideoToolkit.extractAudio(config.clips.get(0).name, tempPath) &&
                    isValidFile(tempPath)) {
                audio = tempPath;
            } else {
                // Removes the failed temp file so that no partial output is left behind.
                FileUtils2.deleteRecursive(tempPath);
            }
        }
        return audio;
    }

    /**
     * Music-only path: result stays null unless the music file exists and musicVolume is nonzero.
     */
    private void fallbackAudio() {
        if (FileUtils2.fileExists(outputPath) && config.musicVolume != 0.0f) {
            if (!outputPath.endsWith(".aac")) {
            }
            cutToDuration();
            if (FileUtils2.fileExists(outputPath)) {
                result = AudioUtils.fadeVolume(outputPath, config.musicVolume);
            }
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("AudioThread2");
        try {
            outputPath = config.musicPath;
            // Clip audio is built only for a positive video volume. Otherwise only the file at
            // config.musicPath can supply audio.
            if (config.videoVolume > 0) {
                String audioBuilt = null;
                // A failure while building is only printed and is then treated like having no clip
                // audio.
                try {
                    audioBuilt = buildAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (audioBuilt == null || !FileUtils2.fileExists(audioBuilt)) {
                    fallbackAudio();
                } else {
                    if (FileUtils2.fileExists(outputPath) && config.musicVolume != 0.0f) {
                        cutToDuration();
                        // If cutting left no file, the clip audio alone is returned, unmixed.
                        if (outputPath == null || !FileUtils2.fileExists(outputPath)) {
                            result = audioBuilt;
                            return;
                        }
                        processTrack(audioBuilt);
                    } else {
                        result = audioBuilt;
                    }
                }
            } else {
                fallbackAudio();
            }
        } catch (Throwable e) {
            result = null;
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * An empty list gives null. One item gives its own path, even when null. Otherwise only the
     * valid paths are concatenated.
     */
    private String mergeSegments(List<AudioItem> list) {
        String result = null;
        if (!list.isEmpty()) {
            if (list.size() != 1) {
                int count = list.size();
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < count; ++i) {
                    AudioItem item = list.get(i);
                    String path = item.path;
                    if (path != null) {
                        if (!isValidFile(path)) continue;
                        paths.add(path);
                    }
                }
                String[] pathArray = paths.toArray(new String[0]);
                result = AudioUtils.concatTracks(pathArray);
            } else result = list.get(0).path;
        }
        return result;
    }

    private static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            return file.exists() && file.length() != 0;
        }
    }

    /**
     * Blocks until run ends. If interrupted, it prints the exception and returns whatever result
     * holds at that moment.
     */
    public String getResult() {
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
