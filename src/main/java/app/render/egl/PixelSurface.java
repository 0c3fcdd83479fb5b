package app.render.egl;

/**
 * An off-screen (pbuffer) surface on an EGL14 core, for snapshots.
 */
public class PixelSurface extends WindowSurface {
    public PixelSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        this.width = width;
        this.height = height;
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }
}
