/*
 * Read-only contract for a set of float shape parameters named after facial features. Most
 * features come as a strength value paired with a matching ...Radius value, alongside two boolean
 * switches, a male feature type and a forehead offset. ShapeDataImpl implements it with public
 * fields, and the getter order here carries no pairing.
 */
package com.elnenor.gl.filter.data.shape;

public interface IShapeData {
    public float getLowJaw();

    public float getLowJawRadius();

    public float getCheekBones();

    public float getCheekBonesRadius();

    public float getBigEye();

    public float getBigEyeRadius();

    public float getShrinkNose();

    public float getShrinkNoseRadius();

    public float getMouth();

    public float getMouthRadius();

    public float getSmile();

    public float getSmileRadius();

    public float getChin();

    public float getChinRadius();

    public float getThinFace();

    public float getThinFaceRadius();

    public float getShaveFace();

    public float getShaveFaceRadius();

    public float getLittleFace();

    public float getLittleFaceRadius();

    public float getWholeFace();

    public float getWholeFaceRadius();

    public float getEyeSpan();

    public float getEyeSpanRadius();

    public float getForeheadRadius();

    public float getNoseTip();

    public float getNoseTipRadius();

    public float getNoseWing();

    public float getNoseWingRadius();

    public float getNoseRidgeRadius();

    public float getCanthus();

    public float getCanthusRadius();

    public float getNoseRidge();

    public float getMouthHeight();

    public float getMouthHeightRadius();

    public float getForehead();

    public float getNoseHeight();

    public float getNoseHeightRadius();

    public float getMouthWidth();

    public float getMouthWidthRadius();

    public float getMouthThickness();

    public float getMouthThicknessRadius();

    public float getMaleFeature();

    public float getMaleFeatureRadius();

    /**
     * Declared as a float; ShapeDataImpl backs it with a field that starts at -1.0.
     */
    public float getMaleFeatureType();

    /**
     * These two switches are booleans rather than strengths, and ShapeDataImpl leaves both false
     * by default.
     */
    public boolean isOvalEye();

    public boolean isShrinkNoseTwoWay();

    /**
     * ShapeDataImpl returns a constant 1.0 here without reading any field.
     */
    public float getForeheadOffset();
}
