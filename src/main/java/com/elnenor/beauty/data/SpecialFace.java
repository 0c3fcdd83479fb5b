/*
 * Keeps a face preset's ShapeArgs in the inherited type-keyed array and creates an argument the
 * first time an area is set for its type. setValue pushes one slider value through every
 * argument's own areas, while the getters read fixed types, and the diff and copy methods walk
 * only the types this preset holds.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.BaseArea;
import com.elnenor.beauty.data.base.ShapeArgs;

/**
 * A face preset (its type is the preset's shape type): contour arguments keyed by shape type, each
 * with its strength area and slider area. One slider value sets them all.
 */
public abstract class SpecialFace extends AbstractBeautyData<ShapeArgs> implements FaceShapeParams {
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until setShapeType, so before then getFaceType reports -1 and getShapeArgs looks up
     * type -1.
     */
    private int shapeType = -1;

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    public int getFaceType() {
        return shapeType;
    }

    /** The argument of the preset's own type. */
    public ShapeArgs getShapeArgs() {
        return getArgs(shapeType);
    }

    /**
     * Creates and stores a ShapeArgs on first use, so setting either area for a new type adds that
     * type to the preset.
     */
    private ShapeArgs argsFor(int type) {
        ShapeArgs args = getArgs(type);
        if (args == null) {
            args = new ShapeArgs(type);
            setArgs(type, args);
        }
        return args;
    }

    public void setStrengthArea(int type, BaseArea area) {
        argsFor(type).setArea(area);
    }

    public void setUIArea(int type, BaseArea area) {
        argsFor(type).setUIArea(area);
    }

    /** Sets every argument's strength from the one slider value. */
    public void setValue(float uiValue) {
        SparseArray<ShapeArgs> data = getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            ShapeArgs args = data.valueAt(i);
            if (args != null) {
                args.setStrength(args.getValue4UI(uiValue));
            }
        }
    }

    @Override
    public float getIntensity() {
        // Reads the radius, not the strength, of type 37.
        return getRadius(37);
    }

    @Override
    public float getCheekBones() {
        return getStrength(8);
    }

    @Override
    public float getChin() {
        ShapeArgs args = getArgs(5);
        // Chin and forehead fall back to 50 when their argument is missing, while the other
        // getters fall back to getStrength's 0.
        return args != null ? args.getStrength() : 50;
    }

    @Override
    public float getForehead() {
        ShapeArgs args = getArgs(7);
        return args != null ? args.getStrength() : 50;
    }

    @Override
    public float getLowJaw() {
        return getStrength(65);
    }

    @Override
    public float getShaveFace() {
        return getStrength(2);
    }

    @Override
    public float getThinFace() {
        return getStrength(0);
    }

    @Override
    public float getWholeFace() {
        return getStrength(37);
    }

    @Override
    public boolean HasDiff4Data(AbstractBeautyData other) {
        if (!(other instanceof SpecialFace)) {
            return false;
        }
        SparseArray<ShapeArgs> data = getData();
        for (int i = 0; data != null && i < data.size(); i++) {
            ShapeArgs args = data.valueAt(i);
            // Strengths are compared after rounding to one decimal, so 30.04 and 30.01 count as
            // equal; types that only other holds are not checked, and a type other lacks reads as
            // 0.
            if (args != null && formatFloat(args.getStrength()) != formatFloat(other.getStrength(args.getShapeType()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AbstractBeautyData UpdateAllDataTo(AbstractBeautyData other) {
        if (other instanceof SpecialFace) {
            SparseArray<ShapeArgs> data = getData();
            for (int i = 0; data != null && i < data.size(); i++) {
                ShapeArgs args = data.valueAt(i);
                if (args != null) {
                    // setStrength returns false and changes nothing for types other has no
                    // argument for.
                    other.setStrength(args.getShapeType(), args.getStrength());
                }
            }
        }
        return other;
    }

    protected <F extends SpecialFace> F copyTo(F copy) {
        copy.setShapeType(shapeType);
        copy.setData(cloneData());
        return copy;
    }
}
