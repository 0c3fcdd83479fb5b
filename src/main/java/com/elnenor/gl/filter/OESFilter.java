/*
 * Draws the camera's external texture through the shared quad by swapping in a program that
 * samples with samplerExternalOES.
 */
package com.elnenor.gl.filter;

import android.content.Context;
import android.opengl.GLES11Ext;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * Slot 0 for the camera: draws the camera's external (OES) texture into the chain's 2D
 * framebuffers, through the texture matrix of the SurfaceTexture.
 */
public class OESFilter extends DefaultFilter {
    public OESFilter(Context context) {
        super(context);
    }

    @Override
    protected int createProgram(Context context) {
        return createOESProgram();
    }

    /**
     * DefaultFilter binds and unbinds with this target, so the external texture is bound in place
     * of a 2D one.
     */
    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
