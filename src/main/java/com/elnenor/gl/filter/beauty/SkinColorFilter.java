/*
 * Tints only the pixels that look like skin. The shader tests each pixel's chroma against a fixed
 * box and blends matching pixels toward a warmer tone, scaled by the strength. The strength is
 * kept on a 0..100 scale and sent as 0..1 each time the texture is bound.
 */
package com.elnenor.gl.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GlUtil;

/**
 * Slot 4, skin colour (male mode): warms and evens skin-toned pixels by the strength (0..100);
 * other pixels stay as they are.
 */
public class SkinColorFilter extends DefaultFilter {
    /**
     * cb and cr are the chroma parts of the standard RGB-to-YCbCr conversion. Each step() gives 0
     * or 1, so skin is a hard mask: 1 only when cb lies in -0.2..0 and cr in 0.02..0.2. The tone
     * lifts red by 5% and cuts green by 2% and blue by 8%; at strength 50 a skin pixel moves
     * halfway toward it.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform float uStrength;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(sTexture, vTextureCoord);\n" +
            "    float cb = -0.169 * c.r - 0.331 * c.g + 0.5 * c.b;\n" +
            "    float cr = 0.5 * c.r - 0.419 * c.g - 0.081 * c.b;\n" +
            "    float skin = step(-0.2, cb) * step(cb, 0.0) * step(0.02, cr) * step(cr, 0.2);\n" +
            "    vec3 tone = vec3(c.r * 1.05, c.g * 0.98, c.b * 0.92);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, clamp(tone, 0.0, 1.0), skin * uStrength), c.a);\n" +
            "}\n";
    private float strengthScale;
    private int strengthLoc = -1;

    public SkinColorFilter(Context context) {
        super(context);
    }

    public void setStrengthScale(float strength) {
        // Out-of-range values are clamped rather than refused: 120 is stored as 100.
        strengthScale = Math.max(0f, Math.min(100f, strength));
    }

    public float getStrengthScale() {
        return strengthScale;
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        strengthLoc = GLES20.glGetUniformLocation(mProgramHandle, "uStrength");
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);
        GLES20.glUniform1f(strengthLoc, strengthScale / 100f);
    }
}
