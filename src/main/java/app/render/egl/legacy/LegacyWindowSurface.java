package app.render.egl.legacy;

import android.view.SurfaceHolder;

import app.render.egl.WindowSurface;

/**
 * A window surface on the EGL10 core for a SurfaceHolder.
 */
public class LegacyWindowSurface extends WindowSurface {
    public LegacyWindowSurface(LegacyEglCore eglCore, SurfaceHolder holder, boolean releaseSurface) {
        super(eglCore);
        eglSurface = eglCore.createWindowSurface(holder);
    }
}
