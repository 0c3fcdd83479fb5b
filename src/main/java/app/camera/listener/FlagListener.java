package app.camera.listener;

/**
 * Told by the camera thread when the preview starts (with true) and when it stops (with false).
 */
public interface FlagListener {
    void onPreviewStart(boolean started);
    void onPreviewStop(boolean previewing);
}
