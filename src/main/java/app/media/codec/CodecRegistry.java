/*
 * Keeps a per-mime cache of the largest frame an encoder on the device accepts, filled on first
 * request by scanning the regular codec list. Both methods lock on the class, so one lookup runs
 * per mime even from several threads. When nothing suitable is found or the scan throws, the
 * shared 1920x1080 default is cached instead.
 */
package app.media.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.HashMap;
import java.util.Map;

/**
 * The largest frame the device's encoder of each registered mime takes, looked up once:
 * {longest side, shortest side}, or 1920x1080 when the codec list names no encoder.
 */
public class CodecRegistry {
    private static final int[] DEFAULT_MAX = {1920, 1080};
    /**
     * Never emptied: the first lookup for a mime, default or not, stays for the life of the
     * process.
     */
    private static final Map<String, int[]> maxSizes = new HashMap<>();

    public static synchronized void register(String mime) {
        if (!maxSizes.containsKey(mime)) maxSizes.put(mime, lookUp(mime));
    }

    public static synchronized int[] getMaxSize(String mime) {
        // register takes the same class lock again, which Java allows since the lock is
        // re-entrant; every caller for a mime then gets the same array instance.
        register(mime);
        return maxSizes.get(mime);
    }

    private static int[] lookUp(String mime) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Decoders are skipped; only the first encoder listing the mime, compared without
                // case, with video capabilities counts.
                if (!info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mime)) continue;
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps == null) continue;
                    int w = caps.getSupportedWidths().getUpper();
                    int h = caps.getSupportedHeights().getUpper();
                    // The two upper bounds are taken separately and ordered long side first:
                    // uppers of 1088 wide and 1920 high give {1920, 1088}.
                    return new int[]{Math.max(w, h), Math.min(w, h)};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAX;
    }
}
