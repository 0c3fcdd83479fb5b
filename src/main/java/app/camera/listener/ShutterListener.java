/*
 * Single callback, onShutter, that takes no arguments and returns nothing.
 */
package app.camera.listener;

public interface ShutterListener {
    void onShutter();
}
