/*
 * Holds the value range, slider scale and display name for one face shape type; the name is looked
 * up from FaceLabels by that type at construction and can later be replaced through setName.
 */
package com.elnenor.beauty.data.base;

import com.elnenor.beauty.data.FaceLabels;

public abstract class BaseArea implements AreaTitleSetter {

    protected float minValue = 0;

    protected float maxValue = 100;

    protected float scale = -1;

    protected String name = "";
    protected int shapeType = -1;

    public BaseArea(int shapeType, float minValue, float maxValue, float scale) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.scale = scale;
        this.shapeType = shapeType;
        // The label is looked up with the shape type assigned just above.
        name = FaceLabels.getLabel(this.shapeType);
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * 滑块刻度值
     */
    public float getScale() {
        return scale;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public int getShapeType() {
        return shapeType;
    }

    public abstract BaseArea copy();

    public String getName() {
        return name;
    }

    /**
     * Returns this object as an AreaTitleSetter, so further calls can be chained on it.
     */
    public AreaTitleSetter setName(String title) {
        this.name = title;
        return this;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }


}
