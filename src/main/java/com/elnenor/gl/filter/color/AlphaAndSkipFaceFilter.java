/*
 * Draws the input texture and can blend in two extra textures: uTexture1 by a global alpha, and
 * uTexture2 inside rotated ellipses around up to five detected faces. Each frame, bindGLSLValues
 * reads the face list from FaceDataHelper and copies landmark and rect values into faceData.
 * fillFaceParams turns them into centres, radii and rotation pairs, and the method then uploads
 * these as shader uniforms. Centres, radii and viewSize are all kept in pixels divided by 1000, so
 * the shader compares like units. getGLSLValues must run after the program is built, and
 * setViewSize with positive sizes must run before drawing so that viewSizeBuffer exists.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GlUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filter state is set through the setters and read on every draw by bindGLSLValues and
 * bindTexture.
 */
class AlphaAndSkipFaceFilter extends DefaultFilter {
    /**
     * At 1 the shader skips uTexture1 entirely; below 1 it mixes uTexture1 toward the output.
     */
    private float alpha = 1f;

    private int texture1Location;
    private int texture2Location;
    private int textureId1;
    private int textureId2;
    private boolean skipFace;
    /**
     * Values 1 and 3 swap the roles of x and y in both the rotation pair and the aspect weights.
     */
    private int flip;
    private int alphaLocation;
    private int viewSizeLocation;
    /**
     * Clamped copy of the face count; the shader loops over only this many entries of the uniform
     * arrays.
     */
    private int faceCount = 0;
    private int faceCenterArrayLocation;
    private int facesHollowCountLocation;
    private int enableHollowLocation;

    private int aspectLocation;
    private int cosSinLocation;

    private float[][] faceData;
    private FloatBuffer faceCenterBuffer;
    /**
     * Three floats per face: centre x, centre y and radius, each in pixels divided by 1000.
     */
    private float[] faceCenterArray = new float[MAX_HOLLOW_FACE_COUNT * 3];
    private float[] aspect = new float[2];
    /**
     * Two floats per face: the unit direction between two landmarks, used by the shader to rotate
     * pixels into the face's frame.
     */
    private float[] cosSin = new float[MAX_HOLLOW_FACE_COUNT * 2];
    private float[] facePoints;

    private FloatBuffer aspectBuffer;
    private FloatBuffer viewSizeBuffer;
    private FloatBuffer cosSinBuffer;

    private static final int MAX_HOLLOW_FACE_COUNT = 5;

    public AlphaAndSkipFaceFilter(Context context) {
        super(context);
    }

    /**
     * Converts fractional landmark data into pixel-based uniforms, or zeroes them all when there
     * are no faces.
     */
    private void fillFaceParams(int faceCount, float[][] faceDstData, int width, int height) {
        double r = 0;
        if (faceCount != 0 && faceDstData != null) {
            // For example, seven detected faces give a count of 5; slots past this count keep
            // earlier values, but the shader never reads them.
            this.faceCount = faceCount > MAX_HOLLOW_FACE_COUNT ? MAX_HOLLOW_FACE_COUNT : faceCount;
            if (facePoints == null)
                facePoints = new float[10];
            for (int i = 0; i < this.faceCount; i++) {
                // Fractions are scaled to pixels and truncated to whole numbers, so every later
                // value is based on integer pixels.
                facePoints[0] = (int) (faceDstData[i][0] * width);
                facePoints[1] = (int) (faceDstData[i][1] * height);
                facePoints[2] = (int) (faceDstData[i][2] * width);
                facePoints[3] = (int) (faceDstData[i][3] * height);
                facePoints[4] = (int) (faceDstData[i][4] * width);
                facePoints[5] = (int) (faceDstData[i][5] * height);
                facePoints[6] = (int) (faceDstData[i][6] * width);
                facePoints[7] = (int) (faceDstData[i][7] * height);
                facePoints[8] = (int) (faceDstData[i][8] * width);
                facePoints[9] = (int) (faceDstData[i][9] * height);

                float f = facePoints[6] - facePoints[4];
                float f2 = facePoints[7] - facePoints[5];
                // For example, points (100,200) and (160,280) give f=60, f2=80 and r=100, so
                // leftD=160 and the stored radius is 0.16.
                r = Math.sqrt((f * f) + (f2 * f2));
                faceCenterArray[i * 3] = facePoints[8] / 1000;
                faceCenterArray[i * 3 + 1] = facePoints[9] / 1000;
                int leftD = (int) (r * 1.6);
                faceCenterArray[i * 3 + 2] = (leftD) / 1000f;
                // Length of the vector between the first two landmarks, used to normalise that
                // vector into a cos/sin pair.
                double sin = Math.sqrt((facePoints[0] - facePoints[2]) * (facePoints[0] - facePoints[2]) + (facePoints[1] - facePoints[3]) * (facePoints[1] - facePoints[3]));
                // For flip 1 or 3 the components are swapped; otherwise the y component is negated
                // to match the shader's rotation formula.
                if (flip == 1 || flip == 3) {
                    cosSin[i * 2 + 1] = (float) ((facePoints[0] - facePoints[2]) / sin);
                    cosSin[i * 2] = (float) ((facePoints[1] - facePoints[3]) / sin);
                } else {
                    cosSin[i * 2] = (float) ((facePoints[0] - facePoints[2]) / sin);
                    cosSin[i * 2 + 1] = (float) ((facePoints[1] - facePoints[3]) / sin) * -1;
                }
            }
        } else {
            this.faceCount = 0;
            Arrays.fill(faceCenterArray, 0);
            Arrays.fill(cosSin, 0);
        }
    }

    @Override
    protected void bindGLSLValues(float[] light, FloatBuffer lightBuffer, int lightPitch, int lightFormat, float[] texture, FloatBuffer textureBuffer, int textureStart) {
        // The alpha uniform is set before the superclass binding.
        GLES20.glUniform1f(alphaLocation, alpha);
        super.bindGLSLValues(light, lightBuffer, lightPitch, lightFormat, texture, textureBuffer, textureStart);

        ArrayList<IFace> faceList = FaceDataHelper.getInstance().getFaceList();
        if (faceList != null && !faceList.isEmpty()) {
            IFace face;
            int faceCount = faceList.size();
            // The array grows only when more faces arrive than before; it is never shrunk, and
            // existing rows are reused.
            if (faceData == null) {
                faceData = new float[faceCount][10];
            } else if (faceData.length < faceCount) {
                faceData = new float[faceCount][10];
            }
            for (int i = 0; i < faceCount; i++) {
                face = faceList.get(i);
                if (faceData[i] == null) {
                    faceData[i] = new float[10];
                }
                // A face without points or rect leaves its row untouched, so it keeps the previous
                // frame's values, or zeros if the row is new.
                if (face != null && face.getPoints() != null && face.getRect() != null) {
                    RectF rC = face.getRect();
                    float[] points = face.getPoints();
                    faceData[i][0] = points[208];
                    // Y values are flipped with 1 - y; fillFaceParams multiplies them by height,
                    // so they are treated as fractions of the view.
                    faceData[i][1] = 1 - points[209];
                    faceData[i][2] = points[210];
                    faceData[i][3] = 1 - points[211];
                    faceData[i][4] = points[14];
                    faceData[i][5] = 1 - points[15];
                    faceData[i][6] = points[50];
                    faceData[i][7] = 1 - points[51];
                    faceData[i][8] = (rC.left + rC.right) / 2;
                    // Flipped rect centre: top 0.2 and bottom 0.4 give (2 - 0.6) / 2 = 0.7.
                    faceData[i][9] = (2 - rC.top - rC.bottom) / 2;
                }
            }
            fillFaceParams(faceCount, faceData, mWidth, mHeight);
        } else {
            fillFaceParams(0, null, mWidth, mHeight);
        }

        if (faceCenterBuffer == null) {
            // The first call wraps the array; later calls refill the buffer and reset its position
            // to 0 so GL reads from the first element.
            faceCenterBuffer = FloatBuffer.wrap(faceCenterArray);
        } else {
            faceCenterBuffer.clear();
            faceCenterBuffer.put(faceCenterArray);
            faceCenterBuffer.position(0);
        }
        // All five slots are always uploaded; only the first facesHollowCount are used.
        GLES20.glUniform3fv(faceCenterArrayLocation, faceCenterArray.length / 3, faceCenterBuffer);

        // The local face count is out of scope here, so this sends the clamped field value.
        GLES20.glUniform1i(facesHollowCountLocation, faceCount);
        GLES20.glUniform1i(enableHollowLocation, skipFace ? 1 : 0);

        // Weights for the shader's ellipse test. With (2.75, 1), the ellipse reaches about 0.60r
        // along x and r along y.
        if (this.flip == 1 || flip == 3) {
            aspect[0] = 1.0f;
            aspect[1] = 2.75f;
        } else {
            aspect[0] = 2.75f;
            aspect[1] = 1.0f;
        }
        if (aspectBuffer == null) {
            aspectBuffer = FloatBuffer.wrap(aspect);
        } else {
            aspectBuffer.clear();
            aspectBuffer.put(aspect);
            aspectBuffer.position(0);
        }
        GLES20.glUniform2fv(aspectLocation, aspect.length / 2, aspectBuffer);

        GLES20.glUniform2fv(viewSizeLocation, 1, viewSizeBuffer);

        if (cosSinBuffer == null) {
            cosSinBuffer = FloatBuffer.wrap(cosSin);
        } else {
            cosSinBuffer.clear();
            cosSinBuffer.put(cosSin);
            cosSinBuffer.position(0);
        }
        GLES20.glUniform2fv(cosSinLocation, cosSin.length / 2, cosSinBuffer);
    }

    @Override
    protected void bindTexture(int texture) {
        super.bindTexture(texture);
        // Extra textures are bound only for positive ids, on units 1 and 2, and each sampler is
        // pointed at its unit.
        if (textureId1 > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(getTextureTarget(), textureId1);
            GLES20.glUniform1i(texture1Location, 1);
        }
        if (textureId2 > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(getTextureTarget(), textureId2);
            GLES20.glUniform1i(texture2Location, 2);
        }
    }

    @Override
    protected int createProgram(Context context) {
        String vertexString = "" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 textureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = aPosition;\n" +
                "    textureCoord = aTextureCoord.xy;\n" +
                "}";
        // Each face's opacity runs from 1 at the centre (scale 0, sin(-π/2) = -1) through 0.5 at
        // scale 0.5, which becomes 0.57 after the 1.14 boost, down to 0 at the rim. The sum over
        // all faces is clamped to 1 and then inverted, so result becomes uTexture2 at face
        // centres.
        String fragString = "" +
                "precision mediump float;\n" +
                "uniform sampler2D uTexture;\n" +
                "uniform sampler2D uTexture1;\n" +
                "uniform sampler2D uTexture2;\n" +
                "uniform float alpha;\n" +
                "const int MAX_HOLLOW_FACE_COUNT = 5;\n" +
                "uniform vec3 faceCenterArray[MAX_HOLLOW_FACE_COUNT];\n" +
                "uniform vec2 viewSize;\n" +
                "uniform int enableHollow;\n" +
                "uniform int facesHollowCount;\n" +
                "uniform vec2 aspect;\n" +
                "uniform vec2 cosSin[MAX_HOLLOW_FACE_COUNT];\n" +
                "varying vec2 textureCoord;\n" +
                "float calculateFaceHollowOpacity(vec2 imageCoordidate, float centerx, float centery, float radius, vec2 cos_sin_){\n" +
                "    float opacity = 0.0;\n" +
                "    float expendRadius = radius;\n" +
                "    float t_radius = radius * radius;\n" +
                "    float sx = (imageCoordidate.x-centerx)*cos_sin_.x - (imageCoordidate.y-centery)*cos_sin_.y + centerx;\n" +
                "    float sy = (imageCoordidate.x-centerx)*cos_sin_.y + (imageCoordidate.y-centery)*cos_sin_.x + centery;\n" +
                "    float dist = aspect.y * (sy - centery)*(sy - centery) +  aspect.x*(sx - centerx) * (sx - centerx);\n" +
                "    if(dist < t_radius){\n" +
                "        float scale = dist/ (t_radius);\n" +
                "        opacity = 1.0 - 1.0 * (sin((scale - 0.5) * 3.14159265) + 1.0) / 2.0;\n" +
                "    }\n" +
                "    opacity = clamp(1.14 * opacity, 0.0, 1.0);\n" +
                "    return opacity;\n" +
                "}\n" +
                "void main(){\n" +
                "    vec4 textureColor = texture2D(uTexture, textureCoord);\n" +
                "    vec4 result = textureColor;\n" +
                "    if (alpha < 1.0){\n" +
                "        vec4 source2 = texture2D(uTexture1, textureCoord);\n" +
                "        result = mix(source2, result, alpha);\n" +
                "    }\n" +
                "    if(enableHollow > 0){\n" +
                "        vec4 tableColor = texture2D(uTexture2, textureCoord);\n" +
                "        float hollowInfect = 0.0;\n" +
                "        if(enableHollow > 0){\n" +
                "            vec2 coordinateInImage = vec2(textureCoord.x * viewSize.x, textureCoord.y * viewSize.y);\n" +
                "            for(int i = 0; i < facesHollowCount; i++){\n" +
                "                 hollowInfect += calculateFaceHollowOpacity(coordinateInImage, faceCenterArray[i].x, faceCenterArray[i].y, faceCenterArray[i].z, cosSin[i]);\n" +
                "            }\n" +
                "        }\n" +
                "        hollowInfect = clamp(hollowInfect, 0.0, 1.0);\n" +
                "        hollowInfect = 1.0 - hollowInfect;\n" +
                "        if (hollowInfect < 1.0) {\n" +
                "            result = mix(tableColor, result, hollowInfect);\n" +
                "        }\n" +
                "    }\n" +
                "    gl_FragColor = clamp(result, 0.0, 1.0);\n" +
                "}";
        return GlUtil.createProgram(vertexString, fragString);
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        // These names must match the uniform names in the shader strings in createProgram.
        texture1Location = GLES20.glGetUniformLocation(mProgramHandle, "uTexture1");
        texture2Location = GLES20.glGetUniformLocation(mProgramHandle, "uTexture2");
        alphaLocation = GLES20.glGetUniformLocation(mProgramHandle, "alpha");
        viewSizeLocation = GLES20.glGetUniformLocation(mProgramHandle, "viewSize");
        faceCenterArrayLocation = GLES20.glGetUniformLocation(mProgramHandle, "faceCenterArray");
        facesHollowCountLocation = GLES20.glGetUniformLocation(mProgramHandle, "facesHollowCount");
        enableHollowLocation = GLES20.glGetUniformLocation(mProgramHandle, "enableHollow");
        aspectLocation = GLES20.glGetUniformLocation(mProgramHandle, "aspect");
        cosSinLocation = GLES20.glGetUniformLocation(mProgramHandle, "cosSin");
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Buffers are dropped with the program, so they are wrapped again on the next bind;
        // viewSizeBuffer is only rebuilt by setViewSize.
        faceCenterBuffer = null;
        aspectBuffer = null;
        viewSizeBuffer = null;
        cosSinBuffer = null;
        faceData = null;
        facePoints = null;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setSkipFace(boolean skipFace) {
        this.skipFace = skipFace;
    }

    /**
     * An id of 0 or below leaves that texture unit unbound.
     */
    public void setTextureIds(int textureId1, int textureId2) {
        this.textureId1 = textureId1;
        this.textureId2 = textureId2;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Non-positive sizes keep the previous viewSizeBuffer. The buffer is filled from mWidth
        // and mHeight divided by 1000, matching the face centre units.
        if (width > 0 && height > 0) {
            viewSizeBuffer = FloatBuffer.wrap(new float[]{mWidth / 1000f, mHeight / 1000f});
        }
    }
}
