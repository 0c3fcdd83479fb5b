package app.video.encode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Output sizes the device's encoder takes: sides aligned to 16 and, keeping the aspect ratio, no
 * larger than the encoder's largest size (1920x1080 when the codec list says nothing).
 */
public class EncoderSizeSelector {

    private static final int ALIGN = 16;
    private static final int DEFAULT_LONG = 1920;
    private static final int DEFAULT_SHORT = 1080;

    /** The side rounded down to a multiple of 16, at least 16. */
    public static int alignSize(int size) {
        return Math.max(ALIGN, size / ALIGN * ALIGN);
    }

    /**
     * The encode size for a width x height source with the given rotation, in display orientation
     * (90 and 270 swap the sides): scaled down to fit the encoder, then aligned.
     */
    public static int[] select(String mime, int width, int height, int rotation) {
        if (rotation % 180 != 0) {
            int t = width;
            width = height;
            height = t;
        }
        int[] max = maxSize(mime);
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        float scale = Math.min(1f, Math.min(max[0] / (float) longSide, max[1] / (float) shortSide));
        return new int[]{alignSize(Math.round(width * scale)), alignSize(Math.round(height * scale))};
    }

    /** {longest side, shortest side} the first encoder of mime supports. */
    private static int[] maxSize(String mime) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps == null) continue;
                        int w = caps.getSupportedWidths().getUpper();
                        int h = caps.getSupportedHeights().getUpper();
                        return new int[]{Math.max(w, h), Math.min(w, h)};
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{DEFAULT_LONG, DEFAULT_SHORT};
    }
}
