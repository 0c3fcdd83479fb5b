/*
 * View host that can also be told to reset its camera preview.
 */
package app.camera;

/**
 * 相机面板接口
 */
public interface CameraPanel extends ViewHost {
    void resetPreview();
}
