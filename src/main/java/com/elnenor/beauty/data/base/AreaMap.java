/*
 * Holds a set of UI ranges keyed by shape type, plus its own min, mid and max, and maps a value
 * from its own range into another range. interpolate splits at the mid point: values from min to
 * mid map linearly onto the target's min-to-mid span, and values above mid up to max map onto its
 * mid-to-max span, each rounded to one decimal place. copy builds a new map holding copies of
 * every non-null range.
 */
package com.elnenor.beauty.data.base;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.elnenor.beauty.data.ShapeDataUtils;

/**
 * 范围分区器，由多个范围区间组成
 */
public class AreaMap extends BaseArea
{
    /**
     * The constructor replaces this empty array with its argument, which may be null; copy checks
     * for that.
     */
    private SparseArray<UIArea> areas = new SparseArray<>();

    public AreaMap(int shapeType, SparseArray<UIArea> areas, float min, float max, float mid)
    {
        super(shapeType, min,max,mid);
        this.areas = areas;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public SparseArray<UIArea> getAreas()
    {
        return areas;
    }

    /**
     * Own range 0/50/100 onto target 0/1/3: value 25 gives percent 0.5 and 0.5; value 75 gives 1 +
     * 2 * 0.5 = 2.0. A value exactly at mid takes the first branch, and one outside min..max
     * returns 0.
     */
    public float interpolate(float value, @NonNull UIArea interpolateRange)
    {
        float resultValue = 0;
        float interpolateMax = interpolateRange.getMaxValue();
        float interpolateMin = interpolateRange.getMinValue();
        float interpolateMid = interpolateRange.getScale();
        if (value >= getMinValue() && value <= getScale())
        {
            float percent = (value - getMinValue()) / (getScale() - getMinValue());
            resultValue = interpolateMin + (interpolateMid - interpolateMin) * percent;
            resultValue = ShapeDataUtils.roundToScale(resultValue, 1);//小数点后1位
        } else if (value <= getMaxValue() && value > getScale())
        {
            float percent = (value - getScale()) / (getMaxValue() - getScale());
            resultValue = interpolateMid + (interpolateMax - interpolateMid) * percent;
            resultValue = ShapeDataUtils.roundToScale(resultValue, 1);//小数点后1位
        }

        // 不在区间内, 返回0
        return resultValue;
    }
    @Override
    public AreaTitleSetter setName(String name)
    {
        this.name = name;
        return this;
    }

    @Override
    public AreaMap copy()
    {
        SparseArray<UIArea> areas = getAreas();
        SparseArray<UIArea> newAreas = new SparseArray<>();
        if (areas != null)
        {
            int size = areas.size();
            for (int i = 0; i < size; i++)
            {
                UIArea area = areas.valueAt(i);
                if (area != null)
                {
                    // Keys each copy by its own shape type rather than its original key, so two
                    // ranges sharing a shape type keep only the later one.
                    newAreas.put(area.getShapeType(), area.copy());
                }
            }
        }
        AreaMap areaMap = new AreaMap(getShapeType(), newAreas, getMinValue(), getMaxValue(), getScale());
        areaMap.setName(getName());
        return areaMap;
    }
}
