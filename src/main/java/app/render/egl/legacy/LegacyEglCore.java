package app.render.egl.legacy;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import app.render.egl.EglCore2;

/**
 * EGL10 core for devices before API 18, where windows come as SurfaceHolders. GLES 2 only;
 * presentation times are not supported there.
 */
public class LegacyEglCore extends EglCore2 {
    private static final String TAG = "LegacyEglCore";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLConfig eglConfig;

    public LegacyEglCore() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(eglDisplay, attribs, configs, 1, numConfigs);
        eglConfig = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
    }

    @Override
    public Object createWindowSurface(Object surface) {
        return egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);
    }

    @Override
    public Object createOffscreenSurface(int width, int height) {
        return egl.eglCreatePbufferSurface(eglDisplay, eglConfig,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
    }

    @Override
    public void makeCurrent(Object drawSurface, Object readSurface) {
        if (!egl.eglMakeCurrent(eglDisplay, (EGLSurface) drawSurface, (EGLSurface) readSurface, eglContext)) {
            Log.w(TAG, "eglMakeCurrent failed");
        }
    }

    @Override
    public boolean swapBuffers(Object eglSurface) {
        return egl.eglSwapBuffers(eglDisplay, (EGLSurface) eglSurface);
    }

    @Override
    public void setPresentationTime(Object eglSurface, long nsecs) {
    }

    @Override
    public void releaseSurface(Object eglSurface) {
        egl.eglDestroySurface(eglDisplay, (EGLSurface) eglSurface);
    }

    @Override
    public void clearCurrent() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    @Override
    public void release() {
        if (eglDisplay != null) {
            clearCurrent();
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);
        }
        eglDisplay = null;
        eglContext = null;
    }

    @Override
    public int getGlVersion() {
        return 2;
    }
}
