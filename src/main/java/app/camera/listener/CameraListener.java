/*
 * Joins the six listener interfaces into one callback type for camera clients.
 */
package app.camera.listener;

public interface CameraListener extends BoolListener, ShutterListener, IndexListener, DataListener, FrameListener, FocusListener {
}
