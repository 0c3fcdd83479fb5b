package app.camera.listener;

/**
 * Two independent boolean callbacks, reported separately.
 */
public interface FlagListener {
    void onFlagA(boolean v);
    void onFlagB(boolean v);
}
