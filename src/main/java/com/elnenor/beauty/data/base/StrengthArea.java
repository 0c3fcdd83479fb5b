/*
 * A range in native strength units whose mid point, when given as -1, defaults to halfway between
 * min and max.
 */
package com.elnenor.beauty.data.base;

/**
 * Native所要求的范围
 */
public class StrengthArea extends BaseArea
{
    public StrengthArea(int shapeType, float min, float max)
    {
        super(shapeType, min, max, -1);
    }

    public StrengthArea(int shapeType, float min, float max, float mid)
    {
        super(shapeType, min, max, mid);
    }

    @Override
    public float getScale()
    {
        // Stores the computed midpoint back into scale on the first call, so -1 is replaced for
        // good; min 0 and max 100 store 50. An explicit mid of -1 is treated the same way.
        if (scale == -1)
        {
            scale = minValue + (maxValue - minValue) / 2;
        }
        return super.getScale();
    }

    @Override
    public String toString()
    {
        return "StrengthArea{" +
                "min=" + minValue +
                ", max=" + maxValue +
                ", mid=" + scale +
                ", shapeType=" + shapeType +
                ", title='" + name + '\'' +
                '}';
    }

    @Override
    public StrengthArea copy()
    {
        // Passes scale as stored, so a copy made before getScale was first called still holds -1
        // and computes its own mid later.
        StrengthArea area = new StrengthArea(shapeType, minValue, maxValue, scale);
        area.setName(name);
        return area;
    }
}
