package app.render.egl.legacy;

import app.render.egl.WindowSurface;

/**
 * An off-screen surface on the EGL10 core, for snapshots.
 */
public class LegacyPixelSurface extends WindowSurface {
    public LegacyPixelSurface(LegacyEglCore eglCore, int width, int height) {
        super(eglCore);
        this.width = width;
        this.height = height;
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }
}
