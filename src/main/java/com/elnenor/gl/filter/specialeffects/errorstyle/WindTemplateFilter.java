/*
 * Renders the wind template warp through a native filter that takes a template texture, source and
 * destination rectangles, a twist strength and an overall strength. setErrorStyleSubData copies
 * the rectangles and strengths from the sub-data. It then resolves the template texture named by
 * its path, reusing a texture cached under the same file name or loading one through
 * onTextureChanged and caching it. onDraw uses the native filter only once a template texture with
 * a positive id is present, and otherwise falls back to the base class draw. releaseProgram frees
 * the native filter and deletes every cached texture that has a positive id.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import cn.garmevio.pgles.BeautyGLESNative;
import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.gl.filter.base.TextureInfo;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleSubData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRectMapData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IWindData;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsBaseFilter;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * 错位 - 模板扭曲 - 风
 *
 */

public class WindTemplateFilter extends SpecialEffectsBaseFilter {

    /**
     * Template texture passed to the native filter; an id of 0 or less means no template is
     * loaded.
     */
    private CRenderHelper.PORSCGLTexture texture;
    /**
     * Maps file name to loaded texture info; entries are valid only for the current resource id
     * and are deleted when it changes.
     */
    private HashMap<String, TextureInfo> textureCache;

    /**
     * Source and destination rectangles as left, top, right, bottom, defaulting to 0, 0.2, 0.2,
     * 0.25.
     */
    private float[] rectSrc;
    private float[] rectDst;
    /**
     * Both strengths start at 1 until sub-data sets them.
     */
    private float strength = 1.0f;
    private float twistStrength = 1.0f;
    private long nativeHandle;

    public WindTemplateFilter(Context context) {
        super(context);
        texture = new CRenderHelper.PORSCGLTexture();
        rectSrc = new float[]{0.0f, 0.2f, 0.2f, 0.25f};
        rectDst = new float[]{0.0f, 0.2f, 0.2f, 0.25f};
        nativeHandle = BeautyGLESNative.errorStyleWindTemplateFilterInit();
    }

    private void setRectDst(float[] rectDst) {
        this.rectDst = rectDst;
    }

    private void setStrength(float strength) {
        this.strength = strength;
    }

    private void setRectSrc(float[] rectSrc) {
        this.rectSrc = rectSrc;
    }

    private void setTwistStrength(float twistStrength){
        this.twistStrength = twistStrength;
    }

    private String extractFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // Keeps the text after the last slash, so "wind/gust.png" gives "gust.png"; a path
            // with no slash is kept whole.
            return path.substring(path.lastIndexOf("/") + 1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void releaseTextures() {
        if (textureCache != null && !textureCache.isEmpty()) {
            int len = textureCache.size();
            // Only the first i slots get filled, because null values and non-positive ids are
            // skipped, and glDeleteTextures receives that count rather than the array length.
            int[] texs = new int[len];
            int i = 0;
            TextureInfo info;
            for (Map.Entry<String, TextureInfo> entry : textureCache.entrySet()) {
                if (entry == null)
                    continue;
                info = entry.getValue();
                if (info == null)
                    continue;
                if (info.textureId > 0)
                    texs[i++] = info.textureId;
            }
            if (i > 0)
                GLES20.glDeleteTextures(i, texs, 0);
            // The map is emptied even when nothing was deleted, so no stale id can be handed out
            // again.
            textureCache.clear();
        }
    }

    @Override
    public void onDraw(float[] mvp_matrix, FloatBuffer vertexBuffer,
                       int vertexStart,int vertexCount,int vertexStride,
                       float[] uMatrix, FloatBuffer texBuffer,
                       int textureId,int texStride) {
        // Without a template there is nothing to warp with, so the base class draw runs instead.
        if (texture.textureid <= 0) {
            super.onDraw(mvp_matrix, vertexBuffer, vertexStart, vertexCount, vertexStride, uMatrix, texBuffer, textureId, texStride);
        } else {
            initBufferAndTexture(mGLFramebuffer,textureId);
            // Every parameter is sent each frame, so values set between draws apply on the next
            // one.
            BeautyGLESNative.updateErrorStyleWindTemplateParams(nativeHandle, texture, rectSrc, rectDst, twistStrength, strength);
            BeautyGLESNative.RenderErrorStyleWindTemplateEffect(nativeHandle, mFilterFBO, mInputTexture, true);
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseErrorStyleWindTemplateFilter(nativeHandle);
            nativeHandle = 0;
        }
        releaseTextures();
        textureCache = null;
        // Storing -1 makes any later resource id other than -1 count as new.
        mResId = -1;
    }

    @Override
    protected boolean setErrorStyleSubData(long resId, IErrorStyleSubData subData) {
        if (!super.setErrorStyleSubData(resId, subData))return false;
        IRectMapData errorFiltersData = (IRectMapData) subData;
        setRectSrc(rectF2FloatArrays(errorFiltersData.getRectSrc()));
        setRectDst(rectF2FloatArrays(errorFiltersData.getRectDst()));
        // The wind settings come from data nested inside the rect-map sub-data.
        IWindData windData = (IWindData)errorFiltersData.getErrorFiltersData();
        if (textureCache == null) {
            textureCache = new HashMap<>();
        }
        // Switching resource id deletes the textures cached for the old id before the new name is
        // looked up.
        if (mResId != resId) {
            releaseTextures();
        }
        String name = extractFileName(windData.getTemplateMatPath());
        TextureInfo tex;
        if (!TextUtils.isEmpty(name)) {
            tex = textureCache.get(name);
        } else {
            tex = null;
        }
        // On a cache hit, the id and size are copied into the shared texture and the name is
        // cleared so it is not cached twice.
        if (tex != null) {
            texture.textureid = tex.textureId;
            texture.width = tex.width;
            texture.height = tex.height;
            name = null;
        } else {
            // Zeroing the id first means that unless onTextureChanged sets a positive id, onDraw
            // takes the base class path.
            texture.textureid = 0;
            onTextureChanged(texture, windData.getTemplateMatPath());
        }
        // Only a load that produced a positive id is cached, and the float sizes are cut to int
        // for TextureInfo.
        if (name != null && texture != null && texture.textureid > 0) {
            tex = new TextureInfo();
            tex.name = name;
            tex.textureId = texture.textureid;
            tex.width = (int) texture.width;
            tex.height = (int) texture.height;
            if (tex.textureId > 0) {
                textureCache.put(tex.name, tex);
            }
        }
        setStrength(windData.getStrength());
        setTwistStrength(windData.getTwistStrength());
        // The resource id is recorded last, so the next call compares against this one.
        mResId = resId;
        return true;
    }
}
