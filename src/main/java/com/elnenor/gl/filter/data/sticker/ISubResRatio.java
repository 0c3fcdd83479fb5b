/*
 * Per-aspect-ratio placement of a sub-resource: a two-dimensional layout array, an original scale,
 * an int range, the ratio string and x/y translation; it is Serializable.
 */
package com.elnenor.gl.filter.data.sticker;

import java.io.Serializable;

public interface ISubResRatio extends Serializable {
    float[][] getLayout();

    float getOriginScale();

    int[] getRange();
    String getRatio();
    float getTransX();
    float getTransY();
}
