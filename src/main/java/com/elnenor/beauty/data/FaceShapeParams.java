/*
 * Read-only contract for face contour strengths: a face type, an overall intensity and one float
 * per contour area, plus the Clone copy inherited from BeautyDataItem.
 */
package com.elnenor.beauty.data;

/**
 * 人脸轮廓参数接口
 */

public interface FaceShapeParams extends BeautyDataItem {

    int getFaceType();

    float getIntensity();

    /**
     * 颧骨程度
     */
    float getCheekBones();

    /**
     * 下巴程度
     */
    float getChin();

    /**
     * 额头程度
     */
    float getForehead();

    /**
     * 下颌骨程度
     */
    float getLowJaw();

    /**
     * 削脸程度
     */
    float getShaveFace();

    /**
     * 瘦脸程度
     */
    float getThinFace();

    /**
     * 整体瘦脸程度
     */
    float getWholeFace();
}
