/*
 * Read-only contract for one AR sub-resource. It exposes two action flags, image and model data
 * lists, an integer subtype, nested group items and range descriptors.
 */
package com.elnenor.gl.filter.data.ar;

import java.util.ArrayList;

public interface IARSubRes {
    boolean isActionRes();
    boolean isHasAction();
    ArrayList<String> getImgs();
    ArrayList<String> getARModelData();
    int getARSubType();
    ArrayList<IARGroupItemRes> getARGroupItemRes();
    ArrayList<IARSubResDesc> getARSubResDesc();
}
