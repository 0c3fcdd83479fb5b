package app.camera.listener;

/**
 * Callback that carries a single int index.
 */
public interface IndexListener {
    void onIndex(int index);
}
