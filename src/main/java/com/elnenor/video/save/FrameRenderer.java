/*
 * Hands out GL render targets from a RenderPipeline and switches blending on for overlay passes.
 * Each target from createRenderTarget is tracked by its texture id until it is released. Release
 * happens either directly or when a TransitionEffect reports that texture through the listener
 * that attachSource installs. resetPipeline must run before createRenderTarget, because a pipeline
 * exists only after it.
 */
package com.elnenor.video.save;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.media.render.RenderPipeline;
import app.beauty.sync.RenderSync;
import com.elnenor.video.save.transition.TransitionEffect;
import com.elnenor.video.save.render.OriginRenderer;

/**
 * Frame 渲染器
 */

public class FrameRenderer {
    private RenderPipeline renderPipeline;
    /**
     * Live targets keyed by texture id; an entry leaves the map when its target is released.
     */
    private SparseArray<RenderSync> renderTargets = new SparseArray<>();
    /**
     * When a transition effect calls onFrame with a texture id, the target holding that texture is
     * released and untracked.
     */
    private TransitionEffect.OnFrameListener frameListener = new TransitionEffect.OnFrameListener() {
        @Override
        public void onFrame(int textureId) {
            releaseRenderTarget(textureId);
        }
    };
    private boolean blendEnabled;

    public FrameRenderer(Context ctx) {

    }

    /**
     * Clears the map entries without releasing each target individually, then releases the
     * pipeline.
     */
    private void releaseAll() {
        renderTargets.clear();
        if (renderPipeline != null) {
            renderPipeline.release();
            renderPipeline = null;
        }
    }

    public void resetPipeline(int queue, int size) {
        if (renderPipeline != null) {
            renderPipeline.release();
            renderPipeline = null;
        }
        renderPipeline = new RenderPipeline(queue, size, 4);
    }

    public void release() {
        releaseAll();
    }

    /**
     * The listener is set only for the length of this draw and cleared afterwards, so later draws
     * of the same effect release no targets here.
     */
    public void attachSource(TransitionEffect effect, int width, int height) {
        effect.setFrameListener(frameListener);
        effect.draw(width, height);
        effect.setFrameListener(null);
    }

    public void renderWithBlend(OriginRenderer renderer) {
        setBlendEnabled(true);
        renderer.draw();
        setBlendEnabled(false);
    }

    public @NonNull
    RenderSync createRenderTarget() {
        RenderSync renderSync = renderPipeline.obtain();
        renderTargets.put(renderSync.getTextureId(), renderSync);
        return renderSync;
    }

    public void releaseRenderTarget(int textureId) {
        RenderSync renderSync = renderTargets.get(textureId);
        if (renderSync != null) {
            renderSync.release();
            renderTargets.remove(textureId);
        }
    }

    /**
     * The cached flag skips repeated GL calls, and a GL context must be current on the calling
     * thread. When enabled, color blends as premultiplied alpha over the target (source plus
     * destination times one minus source alpha), alpha adds, and depth writes are off.
     */
    private void setBlendEnabled(boolean enable) {
        if (enable == blendEnabled) {
            return;
        }
        blendEnabled = enable;
        if (blendEnabled) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                    GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }
}
