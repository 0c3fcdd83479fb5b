package app.camera.listener;

/**
 * Told whether an auto-focus run succeeded.
 */
public interface BoolListener {
    void onAutoFocus(boolean success);
}
