package com.elnenor.beauty.data.base;

import androidx.annotation.IntRange;

import com.elnenor.beauty.data.ShapeDataUtils;

/**
 * Base for makeup arguments. It converts between strength values and slider values through the two
 * areas. Each subclass replaces both areas in its own init.
 */
public abstract class MakeUpsArgs$AbsMakeUpsArgs extends AbsShapeArgs<StrengthArea, UIArea> {
    public MakeUpsArgs$AbsMakeUpsArgs(int shapeType) {
        super(shapeType);
        init();
    }

    public MakeUpsArgs$AbsMakeUpsArgs(int shapeType, float scale, float initStrength) {
        super(shapeType, scale, initStrength);
        init();
    }

    private void init() {
    }

    public abstract int getMakeUpsTypeIndex();

    /**
     * Subclasses treat 0 as the first variant. Only the blusher and lip getters treat every other
     * value as the second.
     */
    public abstract void setMakeUpsTypeIndex(@IntRange(from = 0, to = 1) int typeIndex);

    public abstract void updateMakeUpsArgs(MakeUpsArgs$AbsMakeUpsArgs args);

    /**
     * Does nothing for null. Clone calls this last on the new copy, after its constructor has
     * already set default areas.
     */
    protected final void CloneArea(MakeUpsArgs$AbsMakeUpsArgs shape) {
        if (shape == null) return;
        super.cloneArea(shape);
        super.cloneUIArea(shape);
    }

    @Override
    public float getUI4Value(float v) {
        float ui = 0;
        switch ((getShapeType())) {
            default:
                final StrengthArea strengthArea = getArea();
                final UIArea uiArea = getUIArea();
                if (AbsShapeArgs.checkAreaValid(strengthArea) && AbsShapeArgs.checkAreaValid(uiArea)) {
                    float uiNormalValue = AbsShapeArgs.native2UIValue(uiArea.getMinValue(), uiArea.getMaxValue(), strengthArea.getMinValue(), strengthArea.getMaxValue(), v);
                    ui = ShapeDataUtils.roundToScale(uiNormalValue, 1);
                }
                break;
            // For shape types 26–28 the UI value is signed. A type index of 0 or below shows it as
            // negative.
            case 26:
            case 27:
            case 28:
                UIArea uiArea1 = getUIArea();
                StrengthArea strengthArea1 = getArea();
                if (AbsShapeArgs.checkAreaValid(strengthArea1) && AbsShapeArgs.checkAreaValid(uiArea1)) {
                    float min = strengthArea1.getMinValue();
                    float max = strengthArea1.getMaxValue();
                    float ui4Value = AbsShapeArgs.native2UIValue(uiArea1.getMinValue(),
                            uiArea1.getMaxValue(), min, max, v);
                    float native4Value = ui4Value;

                    // the first type index is shown as negative UI values
                    if (getMakeUpsTypeIndex() <= 0) {
                        // Zero is left alone so that -0.0 is never produced.
                        native4Value = native4Value != 0 ? -1 * native4Value : native4Value;
                    }
                    ui = ShapeDataUtils.roundToScale(native4Value, 1);
                }
                break;
        }

        return ui;
    }

    @Override
    public float getValue4UI(float v) {
        float result = 0;
        switch (getShapeType()) {
            default:
                final StrengthArea strengthArea = getArea();
                final UIArea uiArea = getUIArea();
                if (AbsShapeArgs.checkAreaValid(strengthArea) && AbsShapeArgs.checkAreaValid(uiArea)) {
                    float native4Value = AbsShapeArgs.ui2NativeValue(strengthArea.getMinValue(), strengthArea.getMaxValue(),
                            uiArea.getMinValue(), uiArea.getMaxValue(), v);
                    result = ShapeDataUtils.roundToScale(native4Value, 1);
                }
                break;
            // The sign is dropped here, so -3 and 3 give the same strength. The side is held only
            // by the type index.
            case 26:
            case 27:
            case 28:
                // negative UI values map to the same strength as positive ones
                float native4Value = v < 0 ? v * -1 : v;
                UIArea uiArea1 = getUIArea();
                StrengthArea strengthArea1 = getArea();
                if (AbsShapeArgs.checkAreaValid(strengthArea1) && AbsShapeArgs.checkAreaValid(uiArea1)) {
                    float v1 = AbsShapeArgs.ui2NativeValue(
                            strengthArea1.getMinValue(),
                            strengthArea1.getMaxValue(),
                            uiArea1.getMinValue(),
                            uiArea1.getMaxValue(), native4Value);
                    result = ShapeDataUtils.roundToScale(v1, 1);
                }
                break;
        }
        return result;
    }

    /**
     * The indexes 0 and 1 match the range allowed by setMakeUpsTypeIndex.
     */
    public enum SlidePosition {
        left(0),
        right(1);

        public int index;

        SlidePosition(int index) {
            this.index = index;
        }
    }
}
