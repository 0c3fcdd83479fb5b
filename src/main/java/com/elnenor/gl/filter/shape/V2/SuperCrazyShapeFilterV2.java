/*
 * Takes the thin-face value of each shape data, clamps it to 0..100 and keeps it as the strength
 * that getStrength returns. Other shape fields are ignored, and a null shape data is refused with
 * false, leaving the last strength in place.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;

import com.elnenor.gl.filter.data.shape.IShapeData;

/**
 * Big eyes, slim face, small V face and jaw in one pass; thin face sets the strength. Keeps the strength (0..100) from the shape data and draws the frame unchanged: this warp
 * is done by the maker's native renderer, which is not part of this build.
 */
public class SuperCrazyShapeFilterV2 extends CrazyShapeBaseFilter {
    private float strength;

    public SuperCrazyShapeFilterV2(Context context) {
        super(context);
    }

    @Override
    public boolean setShapeData(IShapeData shapeData) {
        if (shapeData == null) {
            return false;
        }
        strength = Math.max(0f, Math.min(100f, shapeData.getThinFace()));
        return true;
    }

    public float getStrength() {
        return strength;
    }
}
