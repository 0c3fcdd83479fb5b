/*
 * Wraps one GLFramebuffer sized at construction; a pass binds it with beforeDraw and unbinds it
 * with afterDraw, and its texture stays readable until release.
 */
package app.beauty.sync;

import com.elnenor.gl.filter.base.GLFramebuffer;

/**
 * A render target: the last pass of a renderer draws between beforeDraw and afterDraw into this
 * target's framebuffer, whose texture the caller then reads (getTextureId).
 */
public class RenderSync {
    private GLFramebuffer framebuffer;

    public RenderSync(int width, int height) {
        framebuffer = new GLFramebuffer(1, width, height);
    }

    public void beforeDraw() {
        framebuffer.bind(true);
    }

    public void afterDraw() {
        framebuffer.unbind();
    }

    public int getTextureId() {
        // Gives 0 once released; beforeDraw, afterDraw and the size getters need the framebuffer,
        // so they belong before release.
        return framebuffer != null ? framebuffer.getCurrentTextureId() : 0;
    }

    public int getWidth() {
        return framebuffer.getWidth();
    }

    public int getHeight() {
        return framebuffer.getHeight();
    }

    public void release() {
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
    }
}
