package app.render.egl;

import android.view.Surface;

/**
 * A window surface on an EGL14 core for a Surface (a view's or an encoder's input).
 */
public class EglWindowSurface extends WindowSurface {
    private Surface surface;
    private final boolean releaseSurface;

    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    @Override
    public void release() {
        super.release();
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
