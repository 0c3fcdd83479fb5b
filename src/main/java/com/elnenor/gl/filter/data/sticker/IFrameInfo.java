/*
 * Describes one animation frame by its display duration and its area as an Android Rect.
 */
package com.elnenor.gl.filter.data.sticker;

import android.graphics.Rect;

public interface IFrameInfo {
    float getDuration();
    Rect getFrame();
}
