package app.render.egl;

/**
 * An EGL display, config and context that surfaces are made current on. EglCore works through
 * EGL14, the legacy core (for SurfaceHolder windows) through EGL10; surfaces are kept as opaque
 * handles of the core that made them.
 */
public abstract class EglCore2 {
    /** The surface can feed a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;
    /** Ask for a GLES 3 context and fall back to GLES 2. */
    public static final int FLAG_TRY_GLES3 = 0x02;

    public abstract Object createWindowSurface(Object surface);

    public abstract Object createOffscreenSurface(int width, int height);

    public abstract void makeCurrent(Object drawSurface, Object readSurface);

    public abstract boolean swapBuffers(Object eglSurface);

    public abstract void setPresentationTime(Object eglSurface, long nsecs);

    public abstract void releaseSurface(Object eglSurface);

    /** Leaves no context current on this thread. */
    public abstract void clearCurrent();

    /** Destroys the context; the core can't be used after this. */
    public abstract void release();

    public abstract int getGlVersion();
}
