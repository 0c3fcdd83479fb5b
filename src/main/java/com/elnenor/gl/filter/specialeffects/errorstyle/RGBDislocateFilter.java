/*
 * Renders the RGB channel offset effect through a native filter, with a separate radius, angle and
 * alpha for each of the red, green and blue channels. The nine values come either once from static
 * sub-data or, for animated sub-data, from a helper that reports all nine to onAnimatorUpdate.
 * onDraw advances the helper, sends the nine fields to the native filter, and renders the input
 * texture into the filter framebuffer. releaseProgram frees both the native filter and the helper.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle;

import android.content.Context;

import cn.garmevio.pgles.BeautyGLESNative;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleSubData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateAnimData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateData;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsBaseFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.animhelper.IDislocateAnimHelper;
import com.elnenor.gl.filter.specialeffects.errorstyle.animhelper.RGBDislocateAnimHelper;

import java.nio.FloatBuffer;

/**
 * 错位 - RGB错位
 *
 */

public class RGBDislocateFilter extends SpecialEffectsBaseFilter implements RGBDislocateAnimHelper.RGBDislocateAnimListener{
    /**
     * Per-channel offset distance; the r, g and b values are sent grouped by channel.
     */
    private float rRadius;
    private float gRadius;
    private float bRadius;
    /**
     * Per-channel angle; when it comes from static data it is stored as degrees divided by 360.
     */
    private float rAngle;
    private float gAngle;
    private float bAngle;
    private float rAlpha;
    private float gAlpha;
    private float bAlpha;
    /**
     * Set from the sub-data flag; onDraw advances the helper only while this is true.
     */
    private boolean anim = false;
    private IDislocateAnimHelper animHelper;
    /**
     * Native filter handle; it is 0 after release, so the native free is called at most once.
     */
    private long nativeHandle;

    public RGBDislocateFilter(Context context) {
        super(context);
        nativeHandle = BeautyGLESNative.errorStyleRGBDislocateFilterInit();
    }

    private void setBAngle(float bAngle) {
        this.bAngle = bAngle;
    }

    private void setGAngle(float gAngle) {
        this.gAngle = gAngle;
    }

    private void setRAngle(float rAngle) {
        this.rAngle = rAngle;
    }

    private void setBAlpha(float bAlpha) {
        this.bAlpha = bAlpha;
    }

    private void setGAlpha(float gAlpha) {
        this.gAlpha = gAlpha;
    }

    private void setRAlpha(float rAlpha) {
        this.rAlpha = rAlpha;
    }

    private void setBRadius(float bRadius) {
        this.bRadius = bRadius;
    }

    private void setGRadius(float gRadius) {
        this.gRadius = gRadius;
    }

    private void setRRadius(float rRadius) {
        this.rRadius = rRadius;
    }


    @Override
    public void onAnimatorUpdate(float rRadius, float rAngle, float rAlpha, float gRadius, float gAngle, float gAlpha, float bRadius, float bAngle, float bAlpha) {
        setRRadius(rRadius);
        setRAngle(rAngle);
        setRAlpha(rAlpha);
        setGRadius(gRadius);
        setGAngle(gAngle);
        setGAlpha(gAlpha);
        setBRadius(bRadius);
        setBAngle(bAngle);
        setBAlpha(bAlpha);
    }

    @Override
    public void onDraw(float[] mvp_matrix, FloatBuffer vertexBuffer,
                       int vertexStart,int vertexCount,int vertexStride,
                       float[] uMatrix, FloatBuffer texBuffer,
                       int textureId,int texStride) {
        // Advancing the helper before the native update lets values reported through
        // onAnimatorUpdate apply to this frame.
        if (anim && animHelper != null) {
            animHelper.update();
        }

        initBufferAndTexture(mGLFramebuffer,textureId);
        // Arguments go in r, g, b order, each as radius, angle, alpha, matching onAnimatorUpdate.
        BeautyGLESNative.updateErrorStyleRGBDislocateParams(nativeHandle, rRadius, rAngle, rAlpha, gRadius, gAngle, gAlpha, bRadius, bAngle, bAlpha);
        BeautyGLESNative.RenderErrorStyleRGBDislocateEffect(nativeHandle, mFilterFBO, mInputTexture, true);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseErrorStyleRGBDislocateFilter(nativeHandle);
            nativeHandle = 0;
        }
        if (animHelper != null) {
            animHelper.destroy();
            animHelper = null;
        }
    }

    @Override
    protected boolean setErrorStyleSubData(long resId, IErrorStyleSubData subData) {
        if (!super.setErrorStyleSubData(resId, subData))return false;
        // The sub-data is cast to the base data type to read the flag, then to the animated or
        // static type that the flag selects.
        anim = ((IBaseFiltersData)subData).isAnim();
        if (anim) {
            // A new helper is created on each call and given this filter as its listener.
            animHelper = new RGBDislocateAnimHelper((IRGBDislocateAnimData)subData);
            animHelper.setDislocateAnimListener(this);
        } else {
            IRGBDislocateData rgbDislocateData = (IRGBDislocateData) subData;
            setRRadius(rgbDislocateData.getR().getRadius());
            setGRadius(rgbDislocateData.getG().getRadius());
            setBRadius(rgbDislocateData.getB().getRadius());
            // Angles are divided by 360, so a full turn of 360 maps to 1.
            setRAngle(rgbDislocateData.getR().getAngle() / 360);
            setGAngle(rgbDislocateData.getG().getAngle() / 360);
            setBAngle(rgbDislocateData.getB().getAngle() / 360);
            setRAlpha(rgbDislocateData.getR().getAlpha());
            setGAlpha(rgbDislocateData.getG().getAlpha());
            setBAlpha(rgbDislocateData.getB().getAlpha());
        }
        return true;
    }
}
