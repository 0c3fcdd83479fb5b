/*
 * A BaseArea range that also carries a UI default mid value; copy builds a new instance with the
 * same range, default mid and name, and toString prints all of them.
 */
package com.elnenor.beauty.data.base;

import androidx.annotation.NonNull;

/**
 * 带有UI默认中间值的范围
 */
public class SpecialArgsUIArea extends BaseArea
{
    /**
     * The -1 initializer never survives, since the only constructor assigns this field.
     */
    private float ui_def_mid = -1.0f;

    public SpecialArgsUIArea(int shapeType, float min, float max, float mid, float ui_def_mid)
    {
        super(shapeType, min, max, mid);
        this.ui_def_mid = ui_def_mid;
    }

    public float getUiDefMid()
    {
        return ui_def_mid;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "SpecialArgsUIArea{" +
                "ui_def_mid=" + ui_def_mid +
                ", min=" + minValue +
                ", max=" + maxValue +
                ", mid=" + scale +
                ", title='" + name + '\'' +
                ", shapeType=" + shapeType +
                '}';
    }

    @Override
    public SpecialArgsUIArea copy()
    {
        SpecialArgsUIArea area = new SpecialArgsUIArea(getShapeType(), getMinValue(), getMaxValue(), getScale(), getUiDefMid());
        area.setName(getName());
        return area;
    }
}
