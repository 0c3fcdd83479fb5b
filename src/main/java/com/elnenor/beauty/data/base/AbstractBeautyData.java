/*
 * Stores arguments in a SparseArray keyed by shape type and routes every strength, radius and
 * slider access through the argument of that type. Missing types never throw: getters return 0 or
 * the given default, setters return false or 0, and a null array behaves like an empty one.
 */
package com.elnenor.beauty.data.base;

import android.util.SparseArray;

import com.elnenor.beauty.data.BeautyDataItem;
import com.elnenor.beauty.data.ShapeDataUtils;

import java.io.Serializable;

/**
 * A set of shape or makeup arguments keyed by shape type. Strengths, radii and slider values are
 * read and written through the argument of each type; a type without an argument reads as 0.
 */
public abstract class AbstractBeautyData<T extends AbsShapeArgs> implements BeautyDataItem, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is initialized before the constructor body runs, so initData already sees an empty
     * array; setData can replace it, even with null.
     */
    protected SparseArray<T> mData = new SparseArray<>();

    public AbstractBeautyData() {
        // initData runs inside the constructor, before any subclass field initializers, so an
        // override must not depend on them.
        initData();
    }

    /** Fills mData with the default arguments. */
    public void initData() {
    }

    public SparseArray<T> getData() {
        return mData;
    }

    public void setData(SparseArray<T> data) {
        mData = data;
    }

    /** A copy of mData in which every argument is cloned. */
    @SuppressWarnings("unchecked")
    public SparseArray<T> cloneData() {
        // Keys and null entries are kept, each argument is replaced by its own Clone, and a null
        // mData yields an empty copy.
        SparseArray<T> copy = new SparseArray<>();
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                T args = mData.valueAt(i);
                copy.put(mData.keyAt(i), args != null ? (T) args.Clone() : null);
            }
        }
        return copy;
    }

    public T getArgs(int shapeType) {
        return mData != null ? mData.get(shapeType) : null;
    }

    public void setArgs(int shapeType, T args) {
        if (mData != null) {
            // A later put for the same type replaces the earlier argument.
            mData.put(shapeType, args);
        }
    }

    public float getStrength(int shapeType) {
        T args = getArgs(shapeType);
        return args != null ? args.getStrength() : 0f;
    }

    /** False when there is no argument of that type. */
    public boolean setStrength(int shapeType, float strength) {
        T args = getArgs(shapeType);
        if (args == null) {
            return false;
        }
        args.setStrength(strength);
        return true;
    }

    public float getRadius(int shapeType) {
        T args = getArgs(shapeType);
        return args != null ? args.getRadius() : 0f;
    }

    public boolean setRadius(int shapeType, float radius) {
        T args = getArgs(shapeType);
        if (args == null) {
            return false;
        }
        args.setRadius(radius);
        return true;
    }

    /** The slider value of the type's current strength; defaultValue when there is no argument. */
    public float getArgs_UI_Value(int shapeType, float defaultValue) {
        T args = getArgs(shapeType);
        return args != null ? args.getUI4Value(args.getStrength()) : defaultValue;
    }

    /** Stores the strength for the slider value and returns it; 0 when there is no argument. */
    public float setArgs_Strength_Value_4_UI(int shapeType, float uiValue) {
        T args = getArgs(shapeType);
        if (args == null) {
            return 0f;
        }
        // The strength comes from the argument's own areas: for blusher areas (0 to 35, UI 0 to
        // 5), a slider value of 2 stores and returns 14.
        float strength = args.getValue4UI(uiValue);
        args.setStrength(strength);
        return strength;
    }

    /** Rounds to one decimal, the precision the sliders show. */
    public static float formatFloat(float value) {
        return ShapeDataUtils.roundToScale(value, 1);
    }

    /** True when other holds other values. */
    public abstract boolean HasDiff4Data(AbstractBeautyData other);

    /** Copies this data's values into other and returns other. */
    public abstract AbstractBeautyData UpdateAllDataTo(AbstractBeautyData other);

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so a copy made this way would share mData with this object;
        // cloneData is the path that clones each argument.
        return super.clone();
    }
}
