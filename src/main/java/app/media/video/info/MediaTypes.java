/*
 * Checks whether a path names a video by matching its last extension, without case, against a
 * fixed set.
 */
package app.media.video.info;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells media files apart by their extension.
 */
public class MediaTypes {
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "3gpp", "m4v", "mov", "mkv", "webm", "avi", "ts"));

    public static boolean isVideo(String path) {
        if (path == null) return false;
        int dot = path.lastIndexOf('.');
        // Only the last dot counts: "CLIP.MP4" matches as "mp4", while "dir.mp4/file" gives
        // "mp4/file" and a path with no dot gives false.
        return dot >= 0 && VIDEO.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
