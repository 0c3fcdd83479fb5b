/*
 * Draws an input texture through a natively loaded circle-blur shader, together with a mask image
 * and a description of each detected face. createProgram loads the mask texture and the program,
 * and getGLSLValues then looks up the attribute and uniform locations. On each draw,
 * bindGLSLValues sets the vertex data, the blur step sizes taken from the current frame size, the
 * opacity and orientation, and one (x, y, radius) triple per face built from landmark points.
 * bindTexture puts the input on unit 0 and the mask on unit 1, and releaseProgram deletes the
 * program and the mask texture.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.R;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.DefaultFilter;

import java.nio.FloatBuffer;

public class CircleBlurFilter extends DefaultFilter {

    private int texelWidthLoc;
    private int texelHeightLoc;
    private int step1Loc;
    private int step2Loc;
    private int step3Loc;
    private int textureLoc;
    private int maskTextureLoc;
    private int opacityStrengthLoc;
    private int imageSizeLoc;
    private int faceCountLoc;
    private int faceParamsLoc;
    private int orientationLoc;
    /**
     * Per-axis sampling offsets for the shader, picked by setBlurSize from the shorter frame side;
     * step3 is always 0.
     */
    private float stepValue1 = 0;
    private float stepValue2 = 0;
    private float stepValue3 = 0;
    private int faceNum = 0;

    /**
     * One texel in texture coordinates: the reciprocals of the current frame width and height.
     */
    private float invWidth;
    private float invHeight;

    /**
     * The mask texture is created in createProgram and deleted in releaseProgram; bindTexture
     * binds it only while it is positive.
     */
    private int maskTextureId;
    private int orientation = 0;
    private int opacity = 100;


    public CircleBlurFilter(Context context) {
        super(context);
    }


    /**
     * Swaps inputs 2 and 3 (2→3, 3→2) and passes 0 and 1 through; any other value keeps the
     * previous orientation.
     */
    public void setOrientation(int orientation){
        switch (orientation){
            case 0:
                this.orientation = 0;
                break;
            case 1:
                this.orientation = 1;
                break;
            case 2:
                this.orientation = 3;
                break;
            case 3:
                this.orientation = 2;
                break;
        }
    }

    @Override
    protected void getGLSLValues() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "position");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        texelWidthLoc = GLES20.glGetUniformLocation(mProgramHandle , "texelWidth");
        texelHeightLoc = GLES20.glGetUniformLocation(mProgramHandle , "texelHeight");
        step1Loc = GLES20.glGetUniformLocation(mProgramHandle , "step1");
        step2Loc = GLES20.glGetUniformLocation(mProgramHandle , "step2");
        step3Loc = GLES20.glGetUniformLocation(mProgramHandle , "step3");
        textureLoc = GLES20.glGetUniformLocation(mProgramHandle , "uTexture");
        maskTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "inputMaskTexture");
        opacityStrengthLoc = GLES20.glGetUniformLocation(mProgramHandle, "mixOpacityStrength");
        imageSizeLoc = GLES20.glGetUniformLocation(mProgramHandle, "imageSize");
        faceCountLoc = GLES20.glGetUniformLocation(mProgramHandle, "faceCount");
        faceParamsLoc = GLES20.glGetUniformLocation(mProgramHandle, "faceParams");
        orientationLoc = GLES20.glGetUniformLocation(mProgramHandle, "deviceOrientation");
    }

    @Override
    protected int createProgram(Context context) {
        maskTextureId = getBitmapTextureId(R.drawable._filter_blurmask);
        return PGLNativeIpl.loadCircleBlurProgram() ;
    }

    /**
     * Sizes are chosen by the shorter side: a 1280x720 frame gives min 720 and step 3.5, 1920x1080
     * gives 4.5, and anything above 1080 gives 5.5.
     */
    public void setBlurSize(){
        invWidth = 1.f / mWidth;
        invHeight = 1.f / mHeight;
        int minValue = Math.min(mWidth, mHeight);
        if(minValue <= 720.0f){
            stepValue1 = 3.5f;
            stepValue2 = 3.5f;
            stepValue3 = 0.0f;
        }else if(minValue <= 1080.0f){
            stepValue1 = 4.5f;
            stepValue2 = 4.5f;
            stepValue3 = 0.0f;
        }else{
            stepValue1 = 5.5f;
            stepValue2 = 5.5f;
            stepValue3 = 0.0f;
        }
    }

    @Override
    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
                                  float[] texMatrix, FloatBuffer texBuffer, int texStride) {

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex,
                GLES20.GL_FLOAT, false, vertexStride, mVertexBuffer);

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2,
                GLES20.GL_FLOAT, false, texStride, texBuffer);

        // Recomputed on every draw, so a change of mWidth or mHeight takes effect on the next
        // frame.
        setBlurSize();
        GLES20.glUniform1f(texelWidthLoc, invWidth);
        GLES20.glUniform1f(texelHeightLoc, invHeight);
        GLES20.glUniform1f(step1Loc, stepValue1);
        GLES20.glUniform1f(step2Loc, stepValue2);
        GLES20.glUniform1f(step3Loc, stepValue3);

        GLES20.glUniform2f(imageSizeLoc, mWidth, mHeight);
        // Opacity is kept as a percentage, so the default 100 becomes 1.0.
        GLES20.glUniform1f(opacityStrengthLoc, opacity / 100.0f);
        GLES20.glUniform1i(orientationLoc, orientation);

        int faceSize = FaceDataHelper.getInstance().getFaceSize();
        if(faceSize > 0){
            faceNum = faceSize;
            // Three floats per face; a face without points keeps its Java default of zeros in the
            // array but is still counted.
            float params[] = new float[faceNum * 3];
            for (int i = 0; i < faceSize; ++i) {
                IFace face =  FaceDataHelper.getInstance().changeFace(i).getFace();
                if(face != null && face.getPoints() != null){
                    // Points are interleaved normalized x,y pairs scaled to pixels: points 55 and
                    // 58 give the tilt angle, and points 7 and 25 give the face width and a
                    // midpoint.
                    PointF left1 = new PointF(face.getPoints()[2 * 55] * mWidth, face.getPoints()[2 * 55 + 1] * mHeight);
                    PointF right1 = new PointF(face.getPoints()[2 * 58] * mWidth, face.getPoints()[2 * 58 + 1] * mHeight);
                    PointF left2 = new PointF(face.getPoints()[2 * 7] * mWidth, face.getPoints()[2 * 7 + 1] * mHeight);
                    PointF right2 = new PointF(face.getPoints()[2 * 25] * mWidth, face.getPoints()[2 * 25 + 1] * mHeight);
                    double width = Math.sqrt((right2.x - left2.x) * (right2.x - left2.x) + (right2.y - left2.y) * (right2.y - left2.y));
                    double angle = Math.atan2(right1.y - left1.y, right1.x - left1.x);
                    PointF point1 = new PointF((left2.x + right2.x) / 2.0f, (left2.y + right2.y) / 2.0f);
                    PointF point2 = new PointF((left1.x + right1.x) / 2.0f, (left1.y + right1.y) / 2.0f);
                    double dis = Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y));

                    // x moves from point1 by 0.8 of the distance between the two midpoints times
                    // sin(angle); y mixes point1 and point2 in a 2:3 ratio, so y values 400 and
                    // 300 give (800+900)/5 = 340.
                    params[3 * i] = (float) (point1.x + dis * 0.8 * Math.sin(angle));
                    params[3 * i + 1] = (point1.y * 2.0f + point2.y * 3.0f) / 5.0f;
                    // The radius is 1.4 times the width between points 7 and 25, so a width of 200
                    // pixels gives 280.
                    params[3 * i + 2] = (float) (width * 1.4f);
                }
            }
            // Uploads faceNum vec3 values, which the shader reads as one center and radius per
            // face.
            GLES20.glUniform3fv(faceParamsLoc, faceNum, FloatBuffer.wrap(params));
        }else{
            // With no faces, only the count is set to 0 and faceParams is left untouched, so the
            // shader must rely on faceCount.
            faceNum = 0;
        }
        GLES20.glUniform1i(faceCountLoc, faceNum);
    }


    @Override
    protected void bindTexture(int texId) {
        //绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), texId);
        GLES20.glUniform1i(textureLoc, 0);

        // A non-positive id skips unit 1, so the shader samples whatever is bound there.
        if(maskTextureId > 0){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(getTextureTarget(), maskTextureId);
            GLES20.glUniform1i(maskTextureLoc, 1);
        }

    }

    @Override
    public void releaseProgram() {
        // Clears the handle to -1 after deleting the program, then frees the mask texture created
        // in createProgram.
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;

        int[] fTexture = new int[1];
        fTexture[0] = maskTextureId;
        GLES20.glDeleteTextures(1, fTexture, 0);
    }
}
