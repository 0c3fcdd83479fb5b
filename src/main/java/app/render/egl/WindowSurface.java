package app.render.egl;

/**
 * An EGL surface of a core: made current to draw into, swapped to show or pass on what was drawn.
 */
public class WindowSurface {
    protected EglCore2 eglCore;
    protected Object eglSurface;
    protected int width;
    protected int height;

    protected WindowSurface(EglCore2 eglCore) {
        this.eglCore = eglCore;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface, eglSurface);
    }

    /** Draws into this surface and reads from readSurface. */
    public void makeCurrent(WindowSurface readSurface) {
        eglCore.makeCurrent(eglSurface, readSurface.eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
    }
}
