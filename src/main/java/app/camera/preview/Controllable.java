/*
 * Empty marker interface that CameraController extends; it declares no methods.
 */
package app.camera.preview;

public interface Controllable {
}
