/*
 * Renders the double-image offset effect through a native filter that is created in the
 * constructor and freed in releaseProgram. Radius, angle and alpha come from one of two sources.
 * Static sub-data sets them once. Animated sub-data instead gets a helper that reports the three
 * values to onAnimatorUpdate. On each draw, onDraw advances that helper, sends the three fields to
 * the native filter, and then renders the input texture into the filter framebuffer.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle;

import android.content.Context;

import cn.garmevio.pgles.BeautyGLESNative;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageAnimData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleSubData;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsBaseFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.animhelper.DoubleImageAnimHelper;
import com.elnenor.gl.filter.specialeffects.errorstyle.animhelper.IDislocateAnimHelper;

import java.nio.FloatBuffer;

/**
 * 错位 - 双重影像
 *
 */

public class DoubleImageFilter extends SpecialEffectsBaseFilter implements DoubleImageAnimHelper.DislocateAnimListener{

    private float radius;
    private float angle;
    private float alpha;
    private boolean anim = false;
    private IDislocateAnimHelper animHelper;
    /**
     * Handle returned by the native init call; it is reset to 0 on release so the native free runs
     * at most once per instance.
     */
    private long nativeHandle;


    public DoubleImageFilter(Context context) {
        super(context);
        nativeHandle = BeautyGLESNative.errorStyleDoubleImageFilterInit();
    }

    private void setAngle(float angle) {
        this.angle = angle;
    }

    private void setAlpha(float alpha){
        this.alpha = alpha;
    }

    private void setRadius(float radius){
        this.radius = radius;
    }

    @Override
    public void onAnimatorUpdate(float radius, float angle, float alpha) {
        setRadius(radius);
        setAngle(angle);
        setAlpha(alpha);
    }

    @Override
    public void onDraw(float[] mvp_matrix, FloatBuffer vertexBuffer,
                       int vertexStart,int vertexCount,int vertexStride,
                       float[] uMatrix, FloatBuffer texBuffer,
                       int textureId,int texStride) {
        // The helper is advanced before the parameters are sent, so values it reports through
        // onAnimatorUpdate apply to this frame rather than the next.
        if (anim && animHelper != null) {
            animHelper.update();
        }
        initBufferAndTexture(mGLFramebuffer,textureId);
        BeautyGLESNative.updateErrorStyleDoubleImageParams(nativeHandle, radius, angle, alpha);
        BeautyGLESNative.RenderErrorStyleDoubleImageEffect(nativeHandle, mFilterFBO, mInputTexture, true);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (animHelper != null) {
            animHelper.destroy();
            animHelper = null;
        }
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseErrorStyleDoubleImageFilter(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    protected boolean setErrorStyleSubData(long resId, IErrorStyleSubData subData) {
        if (!super.setErrorStyleSubData(resId, subData))return false;
        // The same sub-data object is cast to the base data type to read the flag, then to the
        // animated or static type that the flag selects, so it must implement whichever one
        // applies.
        anim = ((IBaseFiltersData)subData).isAnim();
        if (anim) {
            animHelper = new DoubleImageAnimHelper((IDoubleImageAnimData)subData);
            animHelper.setDislocateAnimListener(this);
        } else {
            IDoubleImageData errorFiltersData = (IDoubleImageData) subData;
            // With no channel, the previous radius, angle and alpha stay in place, which is 0 on a
            // fresh instance.
            if (errorFiltersData.getChannel() != null) {
                setRadius(errorFiltersData.getChannel().getRadius());
                // The angle is divided by 360, so a full turn of 360 maps to 1.
                setAngle(errorFiltersData.getChannel().getAngle() / 360);
                setAlpha(errorFiltersData.getChannel().getAlpha());
            }
        }
        return false;
    }

}
