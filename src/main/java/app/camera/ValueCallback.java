/*
 * Receiver for camera control updates: duration, progress, enabled state and level.
 */
package app.camera;

/**
 * 相机参数回调接口
 */
public interface ValueCallback {
    void setDuration(long duration);

    void setProgress(int progress);

    void setEnabled(boolean enabled);

    void setLevel(int level);
}
