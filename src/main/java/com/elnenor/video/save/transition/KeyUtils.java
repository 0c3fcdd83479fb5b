package com.elnenor.video.save.transition;

import com.elnenor.videosupportlibs.b.Identifiable;

public final class KeyUtils {
    /**
     * Matches exactly four transition effect ids; any other value gives false.
     */
    public static boolean rendersRemainingFrames(int effectId) {
        return effectId == 19
                || effectId == 20
                || effectId == 1
                || effectId == 2;
    }
}
