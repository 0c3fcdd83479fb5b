/*
 * Draws the mosaic offset effect through a native filter. It holds five values in fields: a source
 * rectangle, a destination rectangle, a strength, a block size and the render resolution. All five
 * are passed to the native filter on every draw. setErrorStyleSubData replaces the rectangles,
 * strength and block size from the sub-data, and setViewSize recomputes the resolution.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle;

import android.content.Context;

import cn.garmevio.pgles.BeautyGLESNative;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleSubData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IMosaicData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRectMapData;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsBaseFilter;

import java.nio.FloatBuffer;

/**
 * 错位 - 马赛克
 *
 */

public class MosaicFilter extends SpecialEffectsBaseFilter {

    private float[] rectSrc; //RectF(left,top,right,bottom)
    private float[] rectDst; //RectF(left,top,right,bottom)
    /**
     * Mosaic block width and height in pixels, defaulting to 10 by 10.
     */
    private float[] spanSize;
    /**
     * Render width and height divided by mRenderScale; only setViewSize sets it.
     */
    private float[] iResolution;
    private float strength = 1.0f;
    private long nativeHandle;

    public MosaicFilter(Context context) {
        super(context);
        // The default rectangles run from left 0 to right 0.2 and from top 0.2 to bottom 0.25, the
        // same for source and destination.
        rectSrc = new float[]{0.0f, 0.2f, 0.2f, 0.25f};
        rectDst = new float[]{0.0f, 0.2f, 0.2f, 0.25f};
        spanSize = new float[]{10.0f, 10.0f};
        nativeHandle = BeautyGLESNative.errorStyleMosaicFilterInit();
    }

    private void setStrength(float strength){
        this.strength = strength;
    }

    private void setSpanSize(float[] spanSize) {
        this.spanSize = spanSize;
    }

    private void setIResolution(float[] iResolution) {
        this.iResolution = iResolution;
    }

    private void setRectDst(float[] rectDst) {
        this.rectDst = rectDst;
    }

    private void setRectSrc(float[] rectSrc) {
        this.rectSrc = rectSrc;
    }

    @Override
    public void onDraw(float[] mvp_matrix, FloatBuffer vertexBuffer,
                       int vertexStart,int vertexCount,int vertexStride,
                       float[] uMatrix, FloatBuffer texBuffer,
                       int textureId,int texStride) {
        initBufferAndTexture(mGLFramebuffer,textureId);
        // All parameters are sent every frame, so values changed by the setters between draws take
        // effect on the next draw.
        BeautyGLESNative.updateErrorStyleMosaicParams(nativeHandle, rectSrc, rectDst, strength, iResolution, spanSize);
        BeautyGLESNative.RenderErrorStyleMosaicEffect(nativeHandle, mFilterFBO,mInputTexture, true);

    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseErrorStyleMosaicFilter(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    protected boolean setErrorStyleSubData(long resId, IErrorStyleSubData subData) {
        if (!super.setErrorStyleSubData(resId, subData))return false;
        IRectMapData errorFiltersData = (IRectMapData) subData;
        setRectSrc(rectF2FloatArrays(errorFiltersData.getRectSrc()));
        setRectDst(rectF2FloatArrays(errorFiltersData.getRectDst()));
        // The mosaic settings sit in data nested inside the rect-map sub-data, not in the sub-data
        // itself.
        IMosaicData mosaicData = (IMosaicData)errorFiltersData.getErrorFiltersData();
        int w = mosaicData.getSpanPixelWidth();
        int h = mosaicData.getSpanPixelHeight();
        setStrength(mosaicData.getStrength());
        // Integer pixel sizes become floats, so 8 and 12 give {8f, 12f}.
        setSpanSize(new float[]{w, h});
        return true;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Computed after the base call from the current fields. For example, mWidth 1080, mHeight
        // 1920 and mRenderScale 2 give {540, 960}.
        float[] iRes = {(float) mWidth / mRenderScale, (float) mHeight / mRenderScale};
        setIResolution(iRes);
    }



}
