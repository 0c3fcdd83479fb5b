/*
 * A range in UI units whose mid point, when stored as -1, is computed halfway between min and max
 * on each read.
 */
package com.elnenor.beauty.data.base;

import androidx.annotation.NonNull;

/**
 * UI所要求的范围
 */
public class UIArea extends BaseArea
{
    public UIArea(int shapeType, float min, float max)
    {
        super(shapeType, min, max, -1);
    }

    public UIArea(int shapeType, float min, float max, float mid)
    {
        super(shapeType, min, max, mid);
    }

    @Override
    public float getScale()
    {
        // Unlike StrengthArea, the computed mid is not stored, so scale stays -1 and toString
        // prints -1; min -100 and max 100 return 0 on every call.
        float scale = this.scale;
        if (scale == -1)
        {
            scale = minValue + (maxValue - minValue) / 2;
        }
        return scale;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "UIArea{" +
                "min=" + minValue +
                ", max=" + maxValue +
                ", mid=" + scale +
                ", shapeType=" + shapeType +
                ", title='" + name + '\'' +
                '}';
    }

    @Override
    public UIArea copy()
    {
        // Copies the raw scale, so a -1 value carries over and the copy also computes its mid on
        // demand.
        UIArea area = new UIArea(shapeType, minValue, maxValue, scale);
        area.setName(name);
        return area;
    }
}
