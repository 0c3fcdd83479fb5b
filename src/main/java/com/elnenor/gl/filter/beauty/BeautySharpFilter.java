/*
 * Sharpens the frame in one pass: the shader subtracts a four-neighbour blur from each pixel and
 * adds that difference back, scaled by the clarity strength. setClarityAlpha keeps the strength as
 * 0..100; bindTexture turns it into the shader's amount and uploads it, together with a one-texel
 * step taken from the filter's size, each time the texture is bound.
 */
package com.elnenor.gl.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GlUtil;

/**
 * Slot 3, clarity: an unsharp mask whose amount is the clarity strength (0..100).
 */
public class BeautySharpFilter extends DefaultFilter {
    /**
     * The blur is the plain mean of the four pixels one texel left, right, up and down. The result
     * is c + (c - blur) * amount, clamped to 0..1, so an amount of 0 returns the frame unchanged.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec2 uStep;\n" +
            "uniform float uAmount;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(sTexture, vTextureCoord);\n" +
            "    vec3 blur = (texture2D(sTexture, vTextureCoord + vec2(uStep.x, 0.0)).rgb\n" +
            "            + texture2D(sTexture, vTextureCoord - vec2(uStep.x, 0.0)).rgb\n" +
            "            + texture2D(sTexture, vTextureCoord + vec2(0.0, uStep.y)).rgb\n" +
            "            + texture2D(sTexture, vTextureCoord - vec2(0.0, uStep.y)).rgb) * 0.25;\n" +
            "    gl_FragColor = vec4(clamp(c.rgb + (c.rgb - blur) * uAmount, 0.0, 1.0), c.a);\n" +
            "}\n";
    private float clarityAlpha;
    private int stepLoc = -1;
    private int amountLoc = -1;

    public BeautySharpFilter(Context context) {
        super(context);
    }

    public void setClarityAlpha(float clarityAlpha) {
        // Clamped but kept on the 0..100 scale, so the getter returns what the shader will use.
        this.clarityAlpha = Math.max(0f, Math.min(100f, clarityAlpha));
    }

    public float getClarityAlpha() {
        return clarityAlpha;
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        stepLoc = GLES20.glGetUniformLocation(mProgramHandle, "uStep");
        amountLoc = GLES20.glGetUniformLocation(mProgramHandle, "uAmount");
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);
        // One texel per axis; a zero size sends 0, so the "blur" is the pixel itself and nothing
        // is sharpened.
        GLES20.glUniform2f(stepLoc, mWidth > 0 ? 1f / mWidth : 0f, mHeight > 0 ? 1f / mHeight : 0f);
        // Maps 0..100 to an amount of 0..2: 50 gives 1.0, so the edge difference is added once,
        // and 100 adds it twice.
        GLES20.glUniform1f(amountLoc, clarityAlpha / 100f * 2f);
    }
}
