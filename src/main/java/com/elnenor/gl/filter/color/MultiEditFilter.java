/*
 * Chains native image-adjustment passes, covering exposure, contrast, curves, noise, fade and
 * more, onto a bound framebuffer. The native handle is created in the constructor and seeded with
 * curve points. Each setter scales its input, stores it, and forwards it to the handle at once, so
 * onDraw only renders. onDraw runs a main pass and then, when needed, noise and fade passes.
 * Before each extra pass it advances the framebuffer so the pass reads the previous output.
 * Without a bound framebuffer or a live handle, drawing falls back to DefaultFilter.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.EditProcessNative;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;

import java.nio.FloatBuffer;

public class MultiEditFilter extends DefaultFilter {
    /**
     * Colour indices are forwarded as given to the native shadow-colour and highlight-colour
     * updates; no range is checked here.
     */
    private int shadowColorIndex;
    private int highlightColorIndex;
    /**
     * Each of these fields holds the value last sent to native code, after its setter's scaling.
     * Of these, only noiseParam and fadeParam are read by onDraw, to decide whether it runs the
     * extra passes.
     */
    private float shadowParam = 0;// 阴影
    private float highlightParam = 0;// 高光
    private float contrastParam = 0.0f;// 自然对比
    private float saturationParam = 0.0f;// 自然饱和
    private float sharpnessParam = 0f;// 锐化
    private float exposureParam = 0f;// 自然曝光
    private float temperatureParam = 0f;// 色温
    private float toneParam = 0f;// 色调
    private float skinParam = 0.0f;// 皮肤自然
    private float darkenParam = 0f;// 暗化
    private float noiseParam = 0f;// 颗粒
    private float fadeParam = 0f;// 褪色
    private float shadowColorStrength = 0.0f;// 阴影色彩
    private float highlightColorStrength = 0.0f;// 高光色彩
    /**
     * Zero means native init failed or the handle was released. Setters then only store their
     * values, and onDraw uses the DefaultFilter path.
     */
    private long filterHandle;
    private CRenderHelper.PORSCGLFramebuffer renderFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
    private CRenderHelper.PORSCGLTexture inputTexture = new CRenderHelper.PORSCGLTexture();
    public MultiEditFilter(Context context) {
        super(context);
        filterHandle = EditProcessNative.ImpressionFilterInit();
        if(filterHandle != 0) {
            // All four channels get the same four values, 0, 0, 255, 255, matching the
            // at-least-four-element shape that setCurveParam requires.
            int[] rgb = new int[]{0, 0, 255, 255};
            int[] r = new int[]{0, 0, 255, 255};
            int[] g = new int[]{0, 0, 255, 255};
            int[] b = new int[]{0, 0, 255, 255};
            EditProcessNative.updateCurvePointsParam(filterHandle, rgb, r, g, b);
        }
    }

    /**
     * Only width and height are used, to remember the size the native noise texture was last built
     * for; textureid is never set.
     */
    private CRenderHelper.PORSCGLTexture noiseTexture = new CRenderHelper.PORSCGLTexture();
    protected void initBufferAndTexture(GLFramebuffer glFramebuffer, int textureId){
        inputTexture.textureid = textureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;
        if(glFramebuffer == null){
            renderFramebuffer.bufferid = 0;
            renderFramebuffer.texture.width = mWidth;
            renderFramebuffer.full_view_width = mWidth;

            renderFramebuffer.texture.height = mHeight;
            renderFramebuffer.full_view_height = mHeight;

            renderFramebuffer.texture.textureid = textureId;
        }else{
            renderFramebuffer.bufferid = glFramebuffer.getCurrentBufferId();
            renderFramebuffer.texture.width = renderFramebuffer.full_view_width = glFramebuffer.getWidth();
            renderFramebuffer.texture.height = renderFramebuffer.full_view_height = glFramebuffer.getHeight();
            renderFramebuffer.texture.textureid = glFramebuffer.getCurrentTextureId();
        }
    }
    @Override
    public void onDraw(float[] matrix, FloatBuffer verTexBuffer, int verTexDrawOrderIndex, int verTexDrawNum, int strideBytesVer, int offsetBytesVer, float[] texMatrix, FloatBuffer texTexBuffer, int textureId, int strideBytesTex) {
        // Both conditions are needed, since the extra passes call bindNext and setHasBind on
        // mGLFramebuffer and every native call takes filterHandle.
        if(mGLFramebuffer != null && filterHandle != 0) {
            initBufferAndTexture(mGLFramebuffer, textureId);
            EditProcessNative.RenderImpressionFilter(filterHandle, renderFramebuffer, inputTexture);
            if(noiseParam > 0.0f){
                // Advancing to the next buffer makes the following initBufferAndTexture target it.
                // The argument renderFramebuffer.texture.textureid is read before that call
                // overwrites it, so the new pass takes the previous pass's output as input.
                mGLFramebuffer.bindNext(true);
                initBufferAndTexture(mGLFramebuffer, renderFramebuffer.texture.textureid);
                // Both fields start at 0, so the first noise pass at a non-zero size rebuilds the
                // native noise texture. Later passes rebuild it only when the size changes.
                if(noiseTexture.width != mWidth || noiseTexture.height != mHeight){
                    noiseTexture.width = mWidth;
                    noiseTexture.height = mHeight;
                    EditProcessNative.updateImpressionNoiseTexture(filterHandle, mWidth , mHeight);
                }
                EditProcessNative.RenderImpressionNoiseFilter(filterHandle, renderFramebuffer, inputTexture);
            }
            if(fadeParam > 0.0f) {
                mGLFramebuffer.bindNext(true);
                initBufferAndTexture(mGLFramebuffer, renderFramebuffer.texture.textureid);
                EditProcessNative.RenderImpressionFadeFilter(filterHandle, renderFramebuffer, inputTexture);
                // The bound flag is cleared only after the fade pass; a chain that ends with the
                // noise pass leaves it as bindNext set it.
                mGLFramebuffer.setHasBind(false);
            }
        }else {
            super.onDraw(matrix, verTexBuffer, verTexDrawOrderIndex, verTexDrawNum, strideBytesVer, offsetBytesVer, texMatrix, texTexBuffer, textureId, strideBytesTex);
        }
    }

    @Override
    public void releaseProgram() {
        // The base program is released first; the native handle is then freed and zeroed so later
        // setters and draws skip native calls.
        super.releaseProgram();
        if(filterHandle != 0){
            EditProcessNative.releaseImpressionFilter(filterHandle);
            filterHandle = 0;
        }
    }

    public void setTemperatureParam(float temperatureParam) {
        this.temperatureParam = temperatureParam;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionTemperatureParams(filterHandle, temperatureParam);
        }
    }

    public void setBrightnessParam(float exposureParam) {
        // Scaled by 5, so an input of 0.2 is sent as 1.0.
        this.exposureParam = exposureParam * 5f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionExposureParams(filterHandle, this.exposureParam);
        }
    }

    public void setSkinParam(float skinParam) {
        this.skinParam = skinParam;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionSkinParams(filterHandle, skinParam);
        }
    }

    public void setSharpnessParam(float sharpnessParam) {
        this.sharpnessParam = sharpnessParam;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionSharpnessParams(filterHandle, this.sharpnessParam);
        }
    }

    public void setHighlightParma(float highlightParam) {
        // Highlight, contrast and shadow are all halved, so an input of 1.0 is sent as 0.5.
        this.highlightParam= highlightParam * 0.5f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionHighLightParams(filterHandle, this.highlightParam);
        }
    }

    public void setContrastParam(float contrastParam) {
        this.contrastParam = contrastParam * 0.5f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionContrastParams(filterHandle, this.contrastParam);
        }
    }

    public void setSaturationParam(float saturationParam) {
        this.saturationParam = saturationParam;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionSaturationParams(filterHandle, this.saturationParam);
        }
    }

    public void setToneParam(float toneParam) {
        this.toneParam = toneParam ;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionHueParams(filterHandle, this.toneParam);
        }
    }

    public void setShadowParam(float shadowParam) {
        this.shadowParam = shadowParam * 0.5f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionShadowParams(filterHandle, this.shadowParam);
        }
    }

    public void setDarkenParam(float darkenParam) {
        this.darkenParam = darkenParam;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionDarkenParams(filterHandle, this.darkenParam);
        }
    }

    public void setNoiseParam(float noiseParam) {
        // Scaled by 100, so 0.3 is sent as 30, with a fixed second argument of 10.0. The scaled
        // value is also the one onDraw tests, so the noise pass runs only for inputs above zero.
        this.noiseParam = noiseParam * 100.0f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionNoiseParams(filterHandle, this.noiseParam, 10.0f);
        }
    }

    public void setFadeParam(float fadeParam) {
        // Stored unscaled; onDraw runs the fade pass only while this value is above zero.
        this.fadeParam = fadeParam;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionFadeParams(filterHandle, this.fadeParam);
        }
    }

    public void setHighlightColorParma(int color, float highlightColorParma) {
        this.highlightColorIndex = color;
        // Both colour strengths are scaled by 0.3, so 1.0 is sent as 0.3.
        this.highlightColorStrength = highlightColorParma * 0.3f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionHighLightColorParams(filterHandle, this.highlightColorIndex, this.highlightColorStrength);
        }
    }

    public void setShadowColorParam(int color, float shadowColorParam) {
        this.shadowColorIndex = color;
        this.shadowColorStrength = shadowColorParam * 0.3f;
        if(filterHandle != 0) {
            EditProcessNative.updateImpressionShadowColorParams(filterHandle, this.shadowColorIndex, this.shadowColorStrength);
        }
    }

    public void setCurveParam(int[] rgbpoints, int[] rpoints, int[] gpoints, int[] bpoints) {
        // If any array is null or has fewer than four elements, the call is ignored and the curve
        // sent earlier, starting with the constructor's defaults, stays in effect.
        if(rgbpoints != null && rgbpoints.length >= 4
                && rpoints != null && rpoints.length >= 4
                && gpoints != null && gpoints.length >= 4
                && bpoints != null && bpoints.length >= 4
                ) {
            if(filterHandle != 0) {
                EditProcessNative.updateCurvePointsParam(filterHandle, rgbpoints, rpoints, gpoints, bpoints);
            }
        }
    }
}
