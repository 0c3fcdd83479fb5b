/*
 * Owns the two skin-smoothing filters, which AbsFilterGroup builds by id through initFilterById,
 * and keeps the last smooth and bright strengths so every filter, whenever it is built, gets the
 * same values. setBeautyParams stores the raw 0..100 values and pushes them into each SmoothFilter
 * already built, while initFilterById hands them to new ones. SmoothFilter clamps and scales them
 * to 0..1 and uploads them as uniforms each time its texture is bound, together with a one-texel
 * step taken from its size.
 */
package com.elnenor.gl.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GlUtil;

/**
 * Slot 2, skin smoothing. Filter 4 smooths and whitens (female mode), filter 5 only smooths
 * (male mode, where slot 4's skin colour replaces whitening). Strengths run 0..100.
 */
public class BeautyFilterGroup extends AbsFilterGroup {
    /**
     * Raw strengths as the caller gave them, before clamping; kept here so filters built later
     * start with them.
     */
    private float smooth;
    private float bright;
    private int cameraWidth;
    private int cameraHeight;

    public BeautyFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidId(int id) {
        return id == 4 || id == 5;
    }

    @Override
    protected DefaultFilter initFilterById(int id) {
        // Id 4 is the only one built with whitening on; id 5 gets the same strengths but sends a
        // bright of 0 to its shader.
        SmoothFilter filter = new SmoothFilter(mContext, id == 4);
        filter.setParams(smooth, bright);
        return filter;
    }

    public void setBeautyParams(float smooth, float bright) {
        this.smooth = smooth;
        this.bright = bright;
        // Only filters already in mFilters are updated here; any built afterwards pick the values
        // up in initFilterById.
        for (int i = 0; i < mFilters.size(); i++) {
            ((SmoothFilter) mFilters.valueAt(i)).setParams(smooth, bright);
        }
    }

    public float getSmooth() {
        return smooth;
    }

    public float getBright() {
        return bright;
    }

    public void setCameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
    }

    /** Edge-preserving blur mixed in by the smooth strength, then a brightening curve. */
    private static class SmoothFilter extends DefaultFilter {
        /**
         * Samples a 5x5 grid around the pixel, two texels apart, so it reaches four texels each
         * way. Each sample weighs 1 minus four times its RGB distance from the centre, floored at
         * 0, so neighbours differing by 0.25 or more add nothing and edges stay sharp. The centre
         * counts twice, once before the loop and once at (0,0). The brightening curve maps 0 to 0
         * and 1 to 1; with uBright 1, a value of 0.5 becomes log(3.5)/log(6), about 0.70.
         * step(0.001, uBright) skips the curve entirely when bright is 0.
         */
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec2 uStep;\n" +
                "uniform float uSmooth;\n" +
                "uniform float uBright;\n" +
                "void main() {\n" +
                "    vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                "    vec3 sum = c.rgb;\n" +
                "    float weight = 1.0;\n" +
                "    for (int x = -2; x <= 2; x++) {\n" +
                "        for (int y = -2; y <= 2; y++) {\n" +
                "            vec3 s = texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * uStep * 2.0).rgb;\n" +
                "            float w = 1.0 - min(distance(s, c.rgb) * 4.0, 1.0);\n" +
                "            sum += s * w;\n" +
                "            weight += w;\n" +
                "        }\n" +
                "    }\n" +
                "    vec3 smoothed = mix(c.rgb, sum / weight, uSmooth);\n" +
                "    vec3 bright = log(smoothed * (1.0 + 4.0 * uBright) + 1.0) / log(2.0 + 4.0 * uBright);\n" +
                "    gl_FragColor = vec4(mix(smoothed, bright, step(0.001, uBright)), c.a);\n" +
                "}\n";
        /**
         * Chosen once in the constructor; decides whether bright reaches the shader.
         */
        private final boolean whiten;
        private float smooth;
        private float bright;
        private int stepLoc = -1;
        private int smoothLoc = -1;
        private int brightLoc = -1;

        SmoothFilter(Context context, boolean whiten) {
            super(context);
            this.whiten = whiten;
        }

        void setParams(float smooth, float bright) {
            // Clamped to 0..100, then scaled to the 0..1 the shader mixes by: 40 becomes 0.4, 150
            // becomes 1.0, -10 becomes 0.
            this.smooth = Math.max(0f, Math.min(100f, smooth)) / 100f;
            this.bright = Math.max(0f, Math.min(100f, bright)) / 100f;
        }

        @Override
        protected int createProgram(Context context) {
            return GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        @Override
        protected void getGLSLValues() {
            super.getGLSLValues();
            stepLoc = GLES20.glGetUniformLocation(mProgramHandle, "uStep");
            smoothLoc = GLES20.glGetUniformLocation(mProgramHandle, "uSmooth");
            brightLoc = GLES20.glGetUniformLocation(mProgramHandle, "uBright");
        }

        @Override
        protected void bindTexture(int textureId) {
            super.bindTexture(textureId);
            // One texel in texture coordinates, e.g. 1/720 for a 720-wide view; a zero size sends
            // 0 so the loop samples only the centre instead of dividing by zero.
            GLES20.glUniform2f(stepLoc, mWidth > 0 ? 1f / mWidth : 0f, mHeight > 0 ? 1f / mHeight : 0f);
            GLES20.glUniform1f(smoothLoc, smooth);
            // With whiten false the shader sees 0, its step() picks the smoothed colour, and the
            // brightening curve is never used.
            GLES20.glUniform1f(brightLoc, whiten ? bright : 0f);
        }
    }
}
