package app.camera.listener;

/**
 * Something told by the camera thread when the preview starts and when the camera closes.
 */
public interface Recordable {
    void onCameraClosed();
    void onPreviewStarted();
}
