package com.elnenor.video.save.transition;

import com.elnenor.videosupportlibs.b.Identifiable;

public final class KeyUtils {
    /**
     * Matches exactly four raw key codes; any other value gives false.
     */
    public static boolean isDpadKey(int keyCode) {
        return keyCode == 19
                || keyCode == 20
                || keyCode == 1
                || keyCode == 2;
    }
}
