/*
 * Converts a directional shape parameter between its native strength range and its UI range, both
 * obtained from the parent class. getUI4Value maps a native value to the UI scale and getValue4UI
 * maps it back. Each uses the three-point mapping through both mid points when the parameter is
 * bidirectional and the two-point mapping otherwise, then rounds to one decimal place. For shape
 * type 7 with a flip sign of exactly 1.0, and for shape type 9 in every case, the UI value is the
 * negated native value, so the two conversions flip the sign at opposite ends. Clone sets the flip
 * sign again and applies both range-cloning helpers.
 */
package com.elnenor.beauty.data.base;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.ShapeDataUtils;

/**
 * 有方向的美型功能可以继承自该类
 */
public class DirectionalShapeParam extends AbsShapeArgs<StrengthArea, UIArea>
{
    // 本地值的正负号
    protected float flipSign = 1;

    public DirectionalShapeParam(int shapeType, float radius, float strength)
    {
        super(shapeType, radius, strength);
    }

    public DirectionalShapeParam(int shapeType)
    {
        super(shapeType);
    }

    public float getFlipSign()
    {
        return flipSign;
    }

    public void setFlipSign(float flipSign)
    {
        this.flipSign = flipSign;
    }

    /**
     * Stays 0 when either range fails checkAreaValid, so an invalid range gives 0, or -0.0f for
     * shape type 9.
     */
    @Override
    public float getUI4Value(float value)
    {
        float nativeValue = 0.0f;
        StrengthArea nativeArea = getArea();
        UIArea uiArea = getUIArea();
        if (checkAreaValid(nativeArea) && checkAreaValid(uiArea))
        {

            float nativeMinValue = nativeArea.getMinValue();
            float nativeMaxValue = nativeArea.getMaxValue();
            float nativeMidValue = nativeArea.getScale();
            float uiMinValue = uiArea.getMinValue();
            float uiMaxValue = uiArea.getMaxValue();
            float uiMidValue = uiArea.getScale();
            if (this.isBidirectional())
            {
                // The three-point overload passes both mid points so each half of the range is
                // scaled separately.
                nativeValue = AbsShapeArgs.native2UIValue(uiMinValue, uiMidValue, uiMaxValue, nativeMinValue, nativeMidValue, nativeMaxValue, value);
            } else
            {
                nativeValue = AbsShapeArgs.native2UIValue(uiMinValue, uiMaxValue, nativeMinValue, nativeMaxValue, value);
            }
            nativeValue = ShapeDataUtils.roundToScale(nativeValue, 1);
        }

        // Applies the negation after conversion: a native 30 that maps to UI 30 is returned as
        // -30. Any flip sign other than 1.0 leaves the value unchanged.
        if (getShapeType() == 7)
        {
            // 本地值是正数
            if (getFlipSign() == 1.0f)
            {
                // The zero check keeps 0 from turning into -0.0f.
                if (nativeValue != 0)
                {
                    return -nativeValue;
                }
            }
        }

        if (getShapeType() == 9)
        {
            return -nativeValue;
        }

        return nativeValue;
    }

    @Override
    public float getValue4UI(float uiValue)
    {
        float nativeValue = 0.0f;

        // Undoes the negation from getUI4Value before converting, so for shape type 9 a UI value
        // of -30 is converted as 30.
        if (getShapeType() == 7)
        {
            if (getFlipSign() == 1.0f)
            {
                if (uiValue != 0)
                {
                    uiValue = -uiValue;
                }
            }
        }

        if (getShapeType() == 9)
        {
            uiValue = -uiValue;

        }

        StrengthArea nativeArea = getArea();
        UIArea uiArea = getUIArea();
        // If either range is invalid the result stays 0, whatever the UI value.
        if (checkAreaValid(nativeArea) && checkAreaValid(uiArea))
        {
            float nativeMinValue = nativeArea.getMinValue();
            float nativeMaxValue = nativeArea.getMaxValue();
            float nativeMidValue = nativeArea.getScale();
            float uiMinValue = uiArea.getMinValue();
            float uiMaxValue = uiArea.getMaxValue();
            float uiMidValue = uiArea.getScale();
            if (this.isBidirectional())
            {
                nativeValue = AbsShapeArgs.ui2NativeValue(nativeMinValue, nativeMidValue, nativeMaxValue, uiMinValue, uiMidValue, uiMaxValue, uiValue);
            } else
            {
                nativeValue = AbsShapeArgs.ui2NativeValue(nativeMinValue, nativeMaxValue, uiMinValue, uiMaxValue, uiValue);
            }
            nativeValue = ShapeDataUtils.roundToScale(nativeValue, 1);
        }

        return nativeValue;
    }

    /**
     * When super.clone throws, falls back to a new instance with the same shape type, radius and
     * strength. Either way, the flip sign, cloneArea and cloneUIArea are then applied to the
     * result.
     */
    @Nullable
    @Override
    public DirectionalShapeParam Clone()
    {
        DirectionalShapeParam param = null;
        try
        {
            param = (DirectionalShapeParam) super.clone();
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        if (param == null)
        {
            param = new DirectionalShapeParam(getShapeType(), getRadius(), getStrength());
        }

        param.setFlipSign(getFlipSign());
        cloneArea(param);
        cloneUIArea(param);
        return param;
    }
}
