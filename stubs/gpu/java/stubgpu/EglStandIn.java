/*
 * Each step is an empty body or a fixed answer, unlike GLSurfaceView's EglHelper, which creates a
 * real EGL display, context and surface.
 */
package stubgpu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's GPU driver behind EGL 1.0 (javax.microedition.khronos.egl), which a
 * GLSurfaceView's GL thread uses through its EglHelper, under Robolectric (not app code).
 * Robolectric plays EGL14 but loads EGL 1.0 outside its sandbox with no native library, so a GL
 * thread dies on its first EGL call, and no shadow can reach it there. This stands in at the
 * EglHelper, as a plain driver answers: the display, config, context and window surface are made
 * and made current, and each frame swaps; drawing stays Robolectric's GL (no pixels). Registered
 * for every test and the start in src/test/resources/robolectric.properties.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class EglStandIn {

    @Implementation
    protected void start() {
    }

    @Implementation
    protected boolean createSurface() {
        return true;
    }

    /** The renderer gets no GL 1.0 object: GLES20 is what it draws with. */
    @Implementation
    protected GL createGL() {
        return null;
    }

    /** EGL_SUCCESS. */
    @Implementation
    protected int swap() {
        return 0x3000;
    }

    @Implementation
    protected void destroySurface() {
    }

    @Implementation
    protected void finish() {
    }
}
