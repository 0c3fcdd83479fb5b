package stubgpu;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the device's GPU under Robolectric (not app code): Robolectric's GL calls do
 * nothing and its glGetString answers null, where a device's driver names itself. This shadow
 * answers glGetString as a plain, unnamed GPU does; every other GL call stays Robolectric's
 * (ShadowGLES20 and its no-ops). Registered for every test and the start in
 * src/test/resources/robolectric.properties.
 */
@Implements(GLES20.class)
public class GpuStandIn extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        // Each name gets a fixed string here, whereas on a device the GPU driver reports its own
        // vendor, renderer and versions.
        switch (name) {
            case GLES20.GL_VENDOR:
                return "Stand-in";
            case GLES20.GL_RENDERER:
                return "Stand-in GPU";
            case GLES20.GL_VERSION:
                return "OpenGL ES 3.0";
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 3.00";
            case GLES20.GL_EXTENSIONS:
                return "";
            default:
                return null;
        }
    }
}
