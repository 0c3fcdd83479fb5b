package app.render.egl;

/**
 * An off-screen surface of any core, created at the size of the image to render.
 */
public class RenderSurface extends WindowSurface {
    public RenderSurface(EglCore2 eglCore) {
        super(eglCore);
    }

    public void createSurface(int width, int height) {
        release();
        this.width = width;
        this.height = height;
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }
}
