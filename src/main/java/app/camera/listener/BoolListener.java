package app.camera.listener;

/**
 * Callback that carries a single boolean value.
 */
public interface BoolListener {
    void onBool(boolean v);
}
