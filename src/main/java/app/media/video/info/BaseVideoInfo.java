/*
 * Serializable value holder for a video's path, size, duration and rotation, filled from
 * AVUtils.avInfo by fromPath so it can be passed between screens or kept as a clip.
 */
package app.media.video.info;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

import java.io.Serializable;

/**
 * A video file's path, size, duration (ms) and rotation (degrees), as the import, the editor's
 * clips and the export hand it on.
 */
public class BaseVideoInfo implements Serializable {
    /**
     * Held fixed so serialized copies stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public String path;
    public int width;
    public int height;
    public long duration;
    public int rotation;

    /** Reads the file's info; the fields stay 0 when it can't be read. */
    public static BaseVideoInfo fromPath(String path) {
        BaseVideoInfo info = new BaseVideoInfo();
        // The path is set even when reading fails, so a caller may get a path with zero size and
        // duration.
        info.path = path;
        AVInfo avInfo = new AVInfo();
        if (AVUtils.avInfo(path, avInfo, false)) {
            info.width = avInfo.width;
            info.height = avInfo.height;
            info.duration = avInfo.duration;
            info.rotation = avInfo.videoRotation;
        }
        return info;
    }
}
