/*
 * Generic one-method callback; CameraHandler.queryValue returns the preview format through it.
 */
package app.camera.listener;

public interface ResultCallback<T> {
    void onResult(T res);
}
