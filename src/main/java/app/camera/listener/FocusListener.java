package app.camera.listener;

/**
 * Device orientation report: a type (0), the orientation rounded to a multiple of 90, and the
 * raw orientation in degrees twice.
 */
public interface FocusListener {
    void onOrientation(int type, int deviceRotation, float angle, float degree);
}
