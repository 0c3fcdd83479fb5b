/*
 * Builds fixed shape presets. getShapeInfoById maps ids 17 to 24 to private factory methods, and
 * each one creates a fresh ShapeDataImpl and assigns the same sixteen strength and radius fields
 * from literals. Fields a preset does not touch keep the ShapeDataImpl defaults, so eye span,
 * canthus, nose height, tip and ridge, forehead, and mouth width, height and thickness stay at
 * 50.0, while the remaining values stay at 0. No state is kept between calls.
 */
package com.elnenor.gl.filter.data.shape;

public class ShapeDataUtils {
    /**
     * Like every preset below, this method sets bigEye, shrinkNose, mouth, smile, chin, thinFace,
     * shavedFace and littleFace along with their radii. Adding a field here does not add it to the
     * other presets.
     */
    private static ShapeDataImpl createShapePreset17(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 17.7f;
        data.bigEye = 14.4f;
        // shrinkNoseRadius and mouthRadius are 0 in all eight presets, so only shrinkNose and
        // mouth vary between them.
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 50f;
        data.mouthRadius = 0f;
        data.mouth = 67.7f;
        data.smileRadius = 34.7f;
        data.smile = 42.6f;
        data.chinRadius = 82.6f;
        data.chin = 76.0f;
        data.thinFaceRadius = 10.5f;
        data.thinFace = 9.1f;
        data.shavedFaceRadius = 19.1f;
        data.shavedFace = 24.9f;
        data.littleFaceRadius = 0f;
        data.littleFace = 16.7f;
        return data;
    }

    /**
     * Uses the same sixteen fields with different values; unlike preset 17, littleFaceRadius is
     * nonzero here (12.6).
     */
    private static ShapeDataImpl createShapePreset18(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 29.5f;
        data.bigEye = 18.8f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 54.9f;
        data.mouthRadius = 0f;
        data.mouth = 66.3f;
        data.smileRadius = 24.0f;
        data.smile = 34.2f;
        data.chinRadius = 32.8f;
        data.chin = 56.0f;
        data.thinFaceRadius = 14.2f;
        data.thinFace = 16.7f;
        data.shavedFaceRadius = 14.7f;
        data.shavedFace = 49.1f;
        data.littleFaceRadius = 12.6f;
        data.littleFace = 58.4f;
        return data;
    }

    /**
     * Has the largest bigEyeRadius and thinFaceRadius among presets 17 to 19, at 48.4 each.
     */
    private static ShapeDataImpl createShapePreset19(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 48.4f;
        data.bigEye = 20.0f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 43.7f;
        data.mouthRadius = 0f;
        data.mouth = 51.9f;
        data.smileRadius = 17.0f;
        data.smile = 37.2f;
        data.chinRadius = 37.9f;
        data.chin = 55.6f;
        data.thinFaceRadius = 48.4f;
        data.thinFace = 28.4f;
        data.shavedFaceRadius = 41.9f;
        data.shavedFace = 36.5f;
        data.littleFaceRadius = 7.4f;
        data.littleFace = 68.8f;
        return data;
    }

    /**
     * Sets littleFace to 100, the highest value any preset uses, and zeroes the thinFace,
     * shavedFace and littleFace radii as well as shavedFace.
     */
    private static ShapeDataImpl createShapePreset20(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 51.2f;
        data.bigEye = 20.2f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 58.8f;
        data.mouthRadius = 0f;
        data.mouth = 60.7f;
        data.smileRadius = 13.7f;
        data.smile = 50.5f;
        data.chinRadius = 3.5f;
        data.chin = 76.0f;
        data.thinFaceRadius = 0f;
        data.thinFace = 11.2f;
        data.shavedFaceRadius = 0f;
        data.shavedFace = 0f;
        data.littleFaceRadius = 0f;
        data.littleFace = 100f;
        return data;
    }

    /**
     * Zeroes all of thinFace, shavedFace, chinRadius and their radii, keeping littleFace at 100
     * like preset 20.
     */
    private static ShapeDataImpl createShapePreset21(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 49.8f;
        data.bigEye = 31.4f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 68.4f;
        data.mouthRadius = 0f;
        data.mouth = 70.7f;
        data.smileRadius = 23.3f;
        data.smile = 16.0f;
        data.chinRadius = 0f;
        data.chin = 51.6f;
        data.thinFaceRadius = 0f;
        data.thinFace = 0f;
        data.shavedFaceRadius = 0f;
        data.shavedFace = 0f;
        data.littleFaceRadius = 0f;
        data.littleFace = 100f;
        return data;
    }


    /**
     * Sets chin to 100, the highest chin value among the presets.
     */
    private static ShapeDataImpl createShapePreset22(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 37.7f;
        data.bigEye = 23.7f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 57.9f;
        data.mouthRadius = 0f;
        data.mouth = 58.1f;
        data.smileRadius = 25.3f;
        data.smile = 40.0f;
        data.chinRadius = 4.7f;
        data.chin = 100f;
        data.thinFaceRadius = 0f;
        data.thinFace = 0f;
        data.shavedFaceRadius = 9.8f;
        data.shavedFace = 12.8f;
        data.littleFaceRadius = 0f;
        data.littleFace = 80.2f;
        return data;
    }

    /**
     * Sets smileRadius to 0 and gives the smallest thinFace among the presets that do not zero it,
     * at 1.6.
     */
    private static ShapeDataImpl createShapePreset23(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 36.7f;
        data.bigEye = 20.7f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 62.6f;
        data.mouthRadius = 0f;
        data.mouth = 70.2f;
        data.smileRadius = 0f;
        data.smile = 35.8f;
        data.chinRadius = 80.2f;
        data.chin = 50.9f;
        data.thinFaceRadius = 3.0f;
        data.thinFace = 1.6f;
        data.shavedFaceRadius = 14.7f;
        data.shavedFace = 21.4f;
        data.littleFaceRadius = 0f;
        data.littleFace = 17.4f;
        return data;
    }

    /**
     * Sets smileRadius to 44.0, the largest smile radius among the presets.
     */
    private static ShapeDataImpl createShapePreset24(){
        ShapeDataImpl data = new ShapeDataImpl();
        data.bigEyeRadius = 31.4f;
        data.bigEye = 22.1f;
        data.shrinkNoseRadius = 0f;
        data.shrinkNose = 69.1f;
        data.mouthRadius = 0f;
        data.mouth = 64.7f;
        data.smileRadius = 44.0f;
        data.smile = 24.0f;
        data.chinRadius = 7.2f;
        data.chin = 55.3f;
        data.thinFaceRadius = 12.3f;
        data.thinFace = 23.3f;
        data.shavedFaceRadius = 35.6f;
        data.shavedFace = 22.8f;
        data.littleFaceRadius = 0f;
        data.littleFace = 43.7f;
        return data;
    }

    /**
     * Returns a new instance on each call, so callers can change its fields without affecting
     * later lookups. An id outside 17 to 24 falls out of the switch and returns null, so callers
     * must check the result; for example, id 25 gives null.
     */
    public static ShapeDataImpl getShapeInfoById(int id){
        switch (id){
            case 17:
                return createShapePreset17();
            case 18:
                return createShapePreset18();
            case 19:
                return createShapePreset19();
            case 20:
                return createShapePreset20();
            case 21:
                return createShapePreset21();
            case 22:
                return createShapePreset22();
            case 23:
                return createShapePreset23();
            case 24:
                return createShapePreset24();
        }
        return null;
    }

}
