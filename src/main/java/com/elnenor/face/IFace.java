package com.elnenor.face;

import android.graphics.RectF;

import app.io.ByteSource;

/**
 * Cloneable so that AbsFace.clone can use Object.clone.
 */
public interface IFace extends Cloneable {

    /**
     * AbsFace returns null here.
     */
    public ByteSource getSegmentInfo();

    /**
     * 计算 OpenGL 坐标
     */
    public void calculateOpenGLPoints();

    /**
     * 克隆一个实例
     */
    public IFace clone();

    /**
     * get 3D Points
     */
    public float[] get3DPoints();

    /**
     * get 3D Points Count
     */
    public int get3DPointsCount();

    /**
     * get 66 Points
     */
    public float[] get66Points();

    /**
     * get Extra Points
     */
    public float[] getExtraPoints();
    /**
     * 获取眼球中心点
     */
    public float[] getEyeballCenter();

    /**
     * 获取眼球轮廓点
     */
    public float[] getEyeballContour();

    /**
     * get action by action flag [FaceActionType.*]
     *
     * @param faceActionType value of [FaceActionType.*]
     */
    public boolean getFaceAction(int faceActionType);

    /**
     * get OpenGL Points
     */
    public float[] getGLPoints();

    /**
     * get OpenGL rect
     */
    public RectF getGLRect();

    /**
     * 性别
     */
    public int getGender();

    /**
     * 人脸Pitch值
     */
    public float getPitch();

    /**
     * 打点信息
     */
    public float[] getPoints();

    /**
     * 打点点数量
     */
    public int getPointsCount();

    /**
     * 返回人脸rect
     */
    public RectF getRect();

    /**
     * 人脸Roll值
     */
    public float getRoll();

    /**
     * 人脸Yaw值
     */
    public float getYaw();

    /**
     * 裁剪人脸
     */
    public IFace cropFace(boolean copy, float ro);


    /**
     * 旋转人脸坐标
     */
    public IFace rotateFace(boolean copy, int orientation);

    /**
     * 镜像人脸坐标
     */
    public IFace flipFace(boolean copy, int width);


    /**
     * In AbsFace this is cropFace(true, ro).
     */
    @Deprecated
    public IFace updateFace(float ro);

    /**
     * In AbsFace this is rotateFace(true, orientation).
     */
    @Deprecated
    public IFace updateRotateFace(int orientation);
}
