/*
 * Wraps one face-shape parameter whose native range (getArea) and slider range (the UI area) are
 * both BaseArea objects, and converts values between the two through the static helpers of
 * AbsShapeArgs. getUI4Value maps native to slider and getValue4UI maps slider to native. Both
 * return 0 unless both areas pass checkAreaValid. Clone copies the type, radius, strength and both
 * areas into a new instance.
 */
package com.elnenor.beauty.data.base;

/**
 * A parameter of a face preset. Its UI area may be a SpecialArgsUIArea; slider and native values
 * are mapped half by half about the two midpoints.
 */
public class ShapeArgs extends AbsShapeArgs<BaseArea, BaseArea> {
    private static final long serialVersionUID = 1L;

    public ShapeArgs(int shapeType) {
        super(shapeType);
    }

    public ShapeArgs(int shapeType, float radius, float strength) {
        super(shapeType, radius, strength);
    }

    /** The slider area when it is a preset slider (SpecialArgsUIArea), else null. */
    @Override
    public SpecialArgsUIArea getUIArea() {
        // Callers of getUIArea see only SpecialArgsUIArea sliders. describeArgs and the converters
        // below call super.getUIArea() instead, so any BaseArea still counts there.
        BaseArea uiArea = super.getUIArea();
        return uiArea instanceof SpecialArgsUIArea ? (SpecialArgsUIArea) uiArea : null;
    }

    /** A line for the log: type, strength, radius and both areas. */
    public String describeArgs() {
        return "type=" + getShapeType() + " strength=" + getStrength() + " radius=" + getRadius()
                + " area=" + getArea() + " uiArea=" + super.getUIArea();
    }

    @Override
    public float getUI4Value(float v) {
        BaseArea area = getArea();
        BaseArea uiArea = super.getUIArea();
        // A missing or invalid area on either side yields 0 rather than a partial mapping.
        if (!checkAreaValid(area) || !checkAreaValid(uiArea)) {
            return 0;
        }
        return AbsShapeArgs.native2UIValue(uiArea.getMinValue(), uiArea.getScale(), uiArea.getMaxValue(),
                area.getMinValue(), area.getScale(), area.getMaxValue(), v);
    }

    @Override
    public float getValue4UI(float v) {
        BaseArea area = getArea();
        BaseArea uiArea = super.getUIArea();
        if (!checkAreaValid(area) || !checkAreaValid(uiArea)) {
            return 0;
        }
        return AbsShapeArgs.ui2NativeValue(area.getMinValue(), area.getScale(), area.getMaxValue(),
                uiArea.getMinValue(), uiArea.getScale(), uiArea.getMaxValue(), v);
    }

    @Override
    public ShapeArgs Clone() {
        ShapeArgs args = new ShapeArgs(getShapeType(), getRadius(), getStrength());
        cloneArea(args);
        cloneUIArea(args);
        return args;
    }
}
