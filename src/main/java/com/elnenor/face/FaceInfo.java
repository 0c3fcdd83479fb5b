/*
 * Mutable holder for one face's gender, pose angles, rect and landmark points, read through the
 * delegating getters of AbsFace. pointsCount is kept apart from the points array;
 * AbsFace.calculateOpenGLPoints reads 2*pointsCount floats from it, so the array must be at least
 * that long. setPoints and setRect store the given references without copying them.
 */
package com.elnenor.face;

import android.graphics.RectF;

public class FaceInfo {
    protected int gender;
    protected float pitch;
    protected float[] points;
    protected int pointsCount;
    protected RectF rect;
    protected float roll;
    protected float yaw;

    public int getGender()     {return gender;}

    public float getPitch()			{ return pitch; }

    public float[] getPoints()			{ return points; }

    public int getPointsCount()			{ return pointsCount; }

    public RectF getRect()			{ return rect; }

    public float getRoll()			{ return roll; }

    public float getYaw()			{ return yaw; }

    public void setGender(int gender) {this.gender = gender;}

    public void setPitch(float pitch) {this.pitch = pitch;}

    public void setPoints(float[] points) {this.points = points;}

    public void setPointsCount(int pointsCount) {this.pointsCount = pointsCount;}

    public void setRect(RectF rect) {this.rect = rect;}

    public void setRoll(float roll) {this.roll = roll;}

    public void setYaw(float yaw) {this.yaw = yaw;}
}
