package app.camera.listener;

/**
 * Focus report carrying a time, a code and two float values.
 */
public interface FocusListener {
    void onFocus(int time, int code, float v1, float v2);
}
