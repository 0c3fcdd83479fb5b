/*
 * Holds a parameter's type, strength and radius plus two ranges, and offers the linear mappings
 * that subclasses use to turn a stored strength into a slider value and back. The two-range
 * helpers map straight from min to max, while the three-point helpers map each half on its own so
 * that midpoint lines up with midpoint. Every static helper takes the target range first and the
 * source range last.
 */
package com.elnenor.beauty.data.base;

import java.io.Serializable;

/**
 * One shape or makeup parameter: its type, strength and radius, with the native strength range
 * (area) and the slider range (UI area) that convert between the two.
 */
public abstract class AbsShapeArgs<A extends BaseArea, U extends BaseArea> implements ParamConverter, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private int shapeType;
    private float radius;
    private float strength;
    private A area;
    private U uiArea;

    public AbsShapeArgs(int shapeType) {
        this.shapeType = shapeType;
    }

    public AbsShapeArgs(int shapeType, float radius, float strength) {
        this.shapeType = shapeType;
        this.radius = radius;
        this.strength = strength;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public A getArea() {
        return area;
    }

    public void setArea(A area) {
        this.area = area;
    }

    public U getUIArea() {
        return uiArea;
    }

    public void setUIArea(U uiArea) {
        this.uiArea = uiArea;
    }

    /**
     * A slider centred on zero moves the value both ways from the area's midpoint.
     */
    public boolean isBidirectional() {
        // A UI area of -5 to 5 counts as two-way; 0 to 5 and -5 to 0 do not, and a missing UI area
        // never does.
        return uiArea != null && uiArea.getMinValue() < 0 && uiArea.getMaxValue() > 0;
    }

    /** Copies this argument's strength area into target. */
    @SuppressWarnings("unchecked")
    public void cloneArea(AbsShapeArgs target) {
        if (target != null && area != null) {
            // When this argument has no area, target keeps whatever area it had.
            target.setArea(area.copy());
        }
    }

    /** Copies this argument's UI area into target. */
    @SuppressWarnings("unchecked")
    public void cloneUIArea(AbsShapeArgs target) {
        if (target != null && uiArea != null) {
            target.setUIArea(uiArea.copy());
        }
    }

    /** Slider value shown for the native value v. */
    public abstract float getUI4Value(float v);

    /** Native value for the slider value v. */
    public abstract float getValue4UI(float v);

    @Override
    public abstract AbsShapeArgs Clone();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so such a copy would share area and uiArea with
        // this argument.
        return super.clone();
    }

    public static boolean checkAreaValid(BaseArea area) {
        // A zero-width range has no slope; callers then skip the conversion and keep their default
        // result.
        return area != null && area.getMaxValue() != area.getMinValue();
    }

    /** Maps v from the native range onto the UI range. */
    public static float native2UIValue(float uiMin, float uiMax, float nativeMin, float nativeMax, float v) {
        // For native 0 to 35 and UI 0 to 5, v = 14 gives 0 + 14 * 5 / 35 = 2.
        return map(v, nativeMin, nativeMax, uiMin, uiMax);
    }

    /** Maps v from the native range onto the UI range, each half about its midpoint. */
    public static float native2UIValue(float uiMin, float uiMid, float uiMax, float nativeMin, float nativeMid, float nativeMax, float v) {
        return mapHalves(v, nativeMin, nativeMid, nativeMax, uiMin, uiMid, uiMax);
    }

    /** Maps v from the UI range onto the native range. */
    public static float ui2NativeValue(float nativeMin, float nativeMax, float uiMin, float uiMax, float v) {
        // The reverse of the example above: v = 2 on UI 0 to 5 gives 2 * 35 / 5 = 14 on native 0
        // to 35.
        return map(v, uiMin, uiMax, nativeMin, nativeMax);
    }

    /** Maps v from the UI range onto the native range, each half about its midpoint. */
    public static float ui2NativeValue(float nativeMin, float nativeMid, float nativeMax, float uiMin, float uiMid, float uiMax, float v) {
        return mapHalves(v, uiMin, uiMid, uiMax, nativeMin, nativeMid, nativeMax);
    }

    private static float map(float v, float fromMin, float fromMax, float toMin, float toMax) {
        if (fromMax == fromMin) {
            return toMin;
        }
        // There is no clamping, so v outside the source range extrapolates: v = 70 on 0 to 35 maps
        // to 10 on 0 to 5.
        return toMin + (v - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }

    private static float mapHalves(float v, float fromMin, float fromMid, float fromMax, float toMin, float toMid, float toMax) {
        // Descending ranges flip the half test, and v exactly at the midpoint takes the lower
        // half, which also yields toMid. For 0, 50, 100 onto -5, 0, 5, v = 25 gives -2.5 and v =
        // 75 gives 2.5.
        boolean lowerHalf = fromMax >= fromMin ? v <= fromMid : v >= fromMid;
        return lowerHalf ? map(v, fromMin, fromMid, toMin, toMid) : map(v, fromMid, fromMax, toMid, toMax);
    }
}
