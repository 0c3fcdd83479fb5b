package app.camera.listener;

/**
 * Told of camera states: 1 opened, 2 preview started, 3 failed.
 */
public interface IndexListener {
    void onCameraState(int state);
}
