/*
 * Single-method callback; the holder calls onClose to report a close.
 */
package app.camera;

public interface CloseListener {
    void onClose();
}
