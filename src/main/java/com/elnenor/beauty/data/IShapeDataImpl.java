/*
 * Shape data contract built on BeautyDataItem and IShapeData. It gives float strengths for face
 * parts, a settable special shape type and eye type, and FaceShapeParams lookups by current type,
 * by a given type, or by position in a list.
 */
package com.elnenor.beauty.data;

import com.elnenor.gl.filter.data.shape.IShapeData;

import java.util.ArrayList;

public interface IShapeDataImpl extends BeautyDataItem, IShapeData {
    /**
     * 瘦脸强度
     */
    float getThinFace_part();

    /**
     * 下巴强度
     */
    float getChin_part();

    /**
     * 刮脸强度
     */
    float getShaveFace_part();

    /**
     * 颧骨强度
     */
    float getCheekBones_part();

    /**
     * 额头强度
     */
    float getForehead_part();

    /**
     * 下颚强度
     */
    float getLowJaw_part();

    /**
     * 下颚半径强度
     */
    float getLowJawRadius_part();

    int getSpecialShapeType();

    void setSpecialShapeType(int specialShapeType);

    /**
     * 设置眼睛类型
     */
    void setEyeType(EyeType eyeType);

    FaceShapeParams getSpecialFace();


    FaceShapeParams getSpecialFace(int shapeType);

    ArrayList<FaceShapeParams> getSpecialData();

    FaceShapeParams getSpecialFace(ArrayList<FaceShapeParams> paramsList, int index);


    /**
     * 获取眼睛类型
     */
    EyeType getEyeType();

    /**
     * CircleEyes carries 0 and OvalEyes 1. The field's 0 initializer is always overwritten by the
     * constructor, so getValue returns each constant's own number.
     */
    enum EyeType {
        CircleEyes(0), OvalEyes(1);
        private int value = 0;

        private EyeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
