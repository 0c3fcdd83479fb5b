/*
 * Serializable read-only view of a resource with a stroke colour and width.
 */
package com.elnenor.gl.filter.data.segmentfigure;

import java.io.Serializable;

public interface IBgSeparate extends Serializable {
    Object getRes();

    int getStrokeColor();

    float getStrokeWidth();
}
