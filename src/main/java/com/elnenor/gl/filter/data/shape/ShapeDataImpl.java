/*
 * Stores shape parameters as public float fields that callers assign directly, and the IShapeData
 * getters return them unchanged. The one exception is getForeheadOffset, which returns a fixed
 * 1.0. Static helpers convert values between two ranges, either with a single line or with a
 * two-segment line split at a mid point. Both pairs of native2UIValue and ui2NativeValue compute
 * the same thing, so the direction of a conversion depends only on which range the caller passes
 * as input and which as output.
 */
package com.elnenor.gl.filter.data.shape;

import java.io.Serializable;

public class ShapeDataImpl implements IShapeData, Serializable {

    private static final long serialVersionUID = -2787941467666515428L;

    /**
     * Mouth, mouth width, height and thickness, chin, forehead, canthus, eye span, and nose
     * height, tip and ridge start at 50.0. Every other strength starts at 0 and every ...Radius
     * field at 0, so a fresh instance is not all zeros.
     */
    public float mouth = 50.0f;

    public float mouthWidth = 50.0f;

    public float mouthWidthRadius;

    public float mouthHeight = 50.0f;

    public float mouthHeightRadius;

    public float mouthThickness = 50.0f;

    public float mouthThicknessRadius;

    public float mouthRadius;

    public float chin = 50.0f;

    public float chinRadius;

    public float forehead = 50.0f;

    public float foreheadRadius;

    public float maleFeatureRadius;

    public float lowJaw;

    public float lowJawRadius;

    public float thinFace;

    public float thinFaceRadius;

    /**
     * Returned by getShaveFace and getShaveFaceRadius, even though the field name differs from the
     * getter name.
     */
    public float shavedFace;

    public float shavedFaceRadius;

    public float smile;

    public float smileRadius;

    public float shrinkNose;

    public float shrinkNoseRadius;


    public float canthus = 50.0f;

    public float canthusRadius;

    public float eyeSpan = 50.0f;

    public float eyeSpanRadius;

    public float noseWing;

    public float noseWingRadius;

    public float noseHeight = 50.0f;

    public float noseHeightRadius;

    public float noseTip = 50.0f;

    public float noseTipRadius;

    public float noseRidge = 50.0f;

    public float noseRidgeRadius;

    public float cheekBones;

    public float cheekBonesRadius;

    public float bigEye;

    public float bigEyeRadius;

    public float littleFace;

    public float littleFaceRadius;

    public float wholeFace;

    public float wholeFaceRadius;

    public float maleFeature; //男性特征

    /**
     * Starts at -1.0, unlike maleFeature and maleFeatureRadius, which start at 0.
     */
    public float maleFeatureType = -1.0f; //男性特征的类型


    public boolean isOvalEye;    //眼型由圆转椭
    public boolean shrinkNoseTwoWay;    //收鼻翼双向

    // Piecewise-linear mapping from the native range (min/mid/max) to the UI range (min/mid/max)
    public static float native2UIValue(float outMin, float outMid, float outMax,
                                       float inMin, float inMid, float inMax, float value) {
        // Passes the input range first to valueTransform, so the split happens at inMid; with in
        // 0/50/100 and out -1/0/1, a value of 75 gives 0 + 25/50 * 1 = 0.5.
        return valueTransform(value, inMin, inMid, inMax, outMin, outMid, outMax);
    }

    // Piecewise-linear mapping from the UI range (min/mid/max) to the native range (min/mid/max)
    public static float ui2NativeValue(float outMin, float outMid, float outMax,
                                       float inMin, float inMid, float inMax, float value) {
        // Has the same body as the three-point native2UIValue; only the ranges the caller supplies
        // decide the direction.
        return valueTransform(value, inMin, inMid, inMax, outMin, outMid, outMax);
    }

    // Linear mapping of value from [inMin, inMax] to [outMin, outMax]
    public static float native2UIValue(float outMin, float outMax, float inMin, float inMax, float value) {
        // Nothing is clamped, so a value outside [inMin, inMax] extrapolates, and inMin equal to
        // inMax divides by zero, giving infinity or NaN. For example, out 0..100, in -1..1 and
        // value 0 give 0 + 1/2 * 100 = 50.
        return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
    }

    // Linear mapping of value from [inMin, inMax] to [outMin, outMax]
    public static float ui2NativeValue(float outMin, float outMax, float inMin, float inMax, float value) {
        // Uses the same formula as the two-range native2UIValue; out -1..1, in 0..100 and value 25
        // give -1 + 0.25 * 2 = -0.5.
        return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
    }

    /**
     * Maps [def, mid] onto [out_def, out_mid] and [mid, max] onto [out_mid, out_max], so each half
     * has its own slope. The example below uses def 0, mid 50, max 100 and out 0/1/2.
     */
    public static float valueTransform(float value, float def, float mid, float max,
                                         float out_def, float out_mid, float out_max) {
        // The initial out_def is always overwritten, because every value takes one of the three
        // branches; NaN fails both comparisons and lands in the last branch.
        float finalValue = out_def;
        // An exact match returns out_mid without dividing, so value 50 gives 1.
        if (value == mid) {
            finalValue = out_mid;
        } else if (value < mid) {
            // This branch handles values below mid, including values below def, with no clamp;
            // value 25 gives 0 + 25/50 * 1 = 0.5, and def equal to mid would divide by zero.
            finalValue = out_def + (value - def) / (mid - def) * (out_mid - out_def);
        } else {
            // Value 75 gives 1 + 25/50 * (2 - 1) = 1.5; max equal to mid divides by zero here.
            finalValue = out_mid + (value - mid) / (max - mid) * (out_max - out_mid);
        }
        return finalValue;
    }

    @Override
    public float getLittleFace() {
        return littleFace;
    }

    @Override
    public float getWholeFace() {
        return wholeFace;
    }

    @Override
    public float getLittleFaceRadius() {
        return littleFaceRadius;
    }

    @Override
    public float getWholeFaceRadius() {
        return wholeFaceRadius;
    }

    @Override
    public float getShaveFace() {
        return shavedFace;
    }

    @Override
    public float getShaveFaceRadius() {
        return shavedFaceRadius;
    }

    @Override
    public float getSmile() {
        return smile;
    }

    @Override
    public float getSmileRadius() {
        return smileRadius;
    }

    @Override
    public float getChin() {
        return chin;
    }

    @Override
    public float getForehead() {
        return forehead;
    }

    @Override
    public float getNoseHeight() {
        return noseHeight;
    }

    @Override
    public float getMouthWidth() {
        return mouthWidth;
    }

    @Override
    public float getMouthHeight() {
        return mouthHeight;
    }

    @Override
    public float getMouthWidthRadius() {
        return mouthWidthRadius;
    }

    @Override
    public float getMouthHeightRadius() {
        return mouthHeightRadius;
    }

    @Override
    public float getMouthThickness() {
        return mouthThickness;
    }

    @Override
    public float getMouthThicknessRadius() {
        return mouthThicknessRadius;
    }

    @Override
    public float getNoseRidge() {
        return noseRidge;
    }

    @Override
    public float getMaleFeature() {
        return maleFeature;
    }

    @Override
    public float getMaleFeatureRadius() {
        return maleFeatureRadius;
    }

    @Override
    public float getMaleFeatureType() {
        return maleFeatureType;
    }

    @Override
    public float getLowJaw() {
        return lowJaw;
    }

    @Override
    public float getLowJawRadius() {
        return lowJawRadius;
    }

    @Override
    public float getThinFace() {
        return thinFace;
    }

    @Override
    public float getThinFaceRadius() {
        return thinFaceRadius;
    }

    @Override
    public float getNoseHeightRadius() {
        return noseHeightRadius;
    }

    @Override
    public float getNoseRidgeRadius() {
        return noseRidgeRadius;
    }

    @Override
    public float getForeheadRadius() {
        return foreheadRadius;
    }

    @Override
    public float getMouth() {
        return mouth;
    }

    @Override
    public float getMouthRadius() {
        return mouthRadius;
    }

    @Override
    public float getChinRadius() {
        return chinRadius;
    }

    @Override
    public float getCanthus() {
        return canthus;
    }

    @Override
    public float getEyeSpan() {
        return eyeSpan;
    }

    @Override
    public float getNoseTip() {
        return noseTip;
    }

    @Override
    public float getNoseWing() {
        return noseWing;
    }

    @Override
    public float getCanthusRadius() {
        return canthusRadius;
    }

    @Override
    public float getNoseWingRadius() {
        return noseWingRadius;
    }

    @Override
    public float getEyeSpanRadius() {
        return eyeSpanRadius;
    }

    @Override
    public float getCheekBones() {
        return cheekBones;
    }

    @Override
    public float getCheekBonesRadius() {
        return cheekBonesRadius;
    }

    @Override
    public float getBigEye() {
        return bigEye;
    }

    @Override
    public float getBigEyeRadius() {
        return bigEyeRadius;
    }

    @Override
    public float getShrinkNose() {
        return shrinkNose;
    }

    @Override
    public float getShrinkNoseRadius() {
        return shrinkNoseRadius;
    }

    @Override
    public float getNoseTipRadius() {
        return noseTipRadius;
    }

    @Override
    public boolean isOvalEye() {
        return isOvalEye;
    }

    @Override
    public boolean isShrinkNoseTwoWay() {
        return shrinkNoseTwoWay;
    }

    @Override
    public float getForeheadOffset() {
        // Ignores all fields and returns 1.0.
        return 1.0f;
    }

}
