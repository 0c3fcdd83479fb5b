/*
 * Extends BaseInfo with a shape data object and two flags, isDefaultData and isSaved, both false
 * until set.
 */
package com.elnenor.beauty.data;

public class ShapeInfo extends BaseInfo {

    private static final long serialVersionUID = 4873629636506631481L;
    /**
     * The fields are public, so they can be read or changed without these accessors.
     */
    public IBeautyShapeDataImpl data;
    public boolean isDefaultData = false;
    public boolean isSaved = false;

    public IBeautyShapeDataImpl getData() {
        return data;
    }

    public boolean isDefaultData() {
        return isDefaultData;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setData(IBeautyShapeDataImpl data) {
        this.data = data;
    }

    public void setDefaultData(boolean defaultData) {
        isDefaultData = defaultData;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }
}
