/*
 * Serializable filter input that pairs an untyped resource with integer parameters and a face-skip
 * flag.
 */
package com.elnenor.gl.filter.data.filter;

import java.io.Serializable;

public interface IFilterData extends Serializable {
    boolean isSkipFace();
    Object getRes();
    int[] getParams();
}
