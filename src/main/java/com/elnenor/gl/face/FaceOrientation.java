/*
 * Classifies the direction between two points into one of four orientation codes, and remaps a
 * point's coordinates into the frame that a code names.
 */
package com.elnenor.gl.face;

import android.graphics.PointF;

public class FaceOrientation {
    //头部水平位置
    public final static int FaceUp = 1;
    public final static int FaceLeft = 2;
    public final static int FaceRight = 3;
    public final static int FaceDown = 4;


    /**
     * 根据两点计算相似变换的方向
     */
    public static int enquirySimilarityFaceOrientation(PointF startPoint, PointF endPoint){
        float y = endPoint.y - startPoint.y;
        float x = endPoint.x - startPoint.x;
        float angle = (float) Math.atan2(y,x);
        // atan2 returns a value in (-π, π]; adding 2π moves negative values into [0, 2π). For
        // example, the vector (0,-10) becomes 270 degrees and falls in FaceRight.
        if (angle < 0){
            angle = (float) (Math.PI * 2 + angle);
        }
        float curAngle = (float) (angle / (Math.PI * 2) * 360.0);
        int orientation = FaceUp;
        if(curAngle < 45.0 || curAngle > 315.0){
            orientation = FaceUp;
        }
        else if(curAngle >= 45  && curAngle <= 135){
            orientation = FaceLeft;
        }
        else if(curAngle > 135 && curAngle < 225){
            orientation = FaceDown;
        }
        else if(curAngle >= 225 && curAngle <= 315){
            orientation = FaceRight;
        }
        return orientation;
    }

    /**
     * 讲一个点进行旋转，然后能适配到人脸flag的位置
     */
    public static PointF rotatePointToFitFaceOrientation(PointF point, float width, float height, int faceFlag) {
        // Works on a copy, so the input point is left unchanged; an unknown flag returns that copy
        // as is.
        PointF pos = new PointF(point.x, point.y);
        switch (faceFlag) {
            case FaceOrientation.FaceUp: {
                break;
            }
            case FaceOrientation.FaceRight: {
                // Example: with width 100, the point (10,20) becomes (20,90).
                pos.x = point.y;
                pos.y = width - point.x;
                break;
            }
            case FaceOrientation.FaceDown: {
                pos.x = width - point.x;
                pos.y = height - point.y;
                break;
            }
            case FaceOrientation.FaceLeft: {
                pos.x = height - point.y;
                pos.y = point.x;
                break;
            }
        }
        return pos;
    }


}
