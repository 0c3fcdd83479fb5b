/*
 * Picks encoder output sizes: select scales a source down by one factor so both sides fit the
 * encoder's maximum, then alignSize rounds each side down to a multiple of 16.
 */
package app.video.encode;

import app.media.codec.CodecRegistry;

/**
 * Output sizes the device's encoder takes: sides aligned to 16 and, keeping the aspect ratio, no
 * larger than the encoder's largest size (CodecRegistry).
 */
public class EncoderSizeSelector {

    private static final int ALIGN = 16;

    /** The side rounded down to a multiple of 16, at least 16. */
    public static int alignSize(int size) {
        // For example 1080 gives 1072, and 10 gives 0 before the floor lifts it to 16.
        return Math.max(ALIGN, size / ALIGN * ALIGN);
    }

    /**
     * The encode size for a width x height source, in the same orientation (the rotation only
     * turns the picture, not the frame): scaled down to fit the encoder, then aligned.
     */
    public static int[] select(String mime, int width, int height, int rotation) {
        int[] max = CodecRegistry.getMaxSize(mime);
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // Never scales up: with a maximum of 1920 x 1080 and a 3840 x 2160 source, scale is 0.5,
        // giving 1920 x 1080, which aligns to 1920 x 1072.
        float scale = Math.min(1f, Math.min(max[0] / (float) longSide, max[1] / (float) shortSide));
        return new int[]{alignSize(Math.round(width * scale)), alignSize(Math.round(height * scale))};
    }
}
