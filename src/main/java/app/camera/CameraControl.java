package app.camera;

import com.elnenor.camera2.CompleteCallback;

/**
 * 相机控制接口
 */
public interface CameraControl extends ViewHost, CompleteCallback {
    /**
     * Control surface for the camera screen. It also acts as a view host and takes completion
     * callbacks.
     */
    boolean switchCamera(boolean toFront);
    void startPreview();
    void stopPreview();
    void openCamera();
    void closeCamera();
    void takePhoto();

    void setShutterEnabled(boolean enabled);
    void setTouchEnabled(boolean enabled);
    void showHint(String hint, boolean waiting);
    void setMode(int mode);
    void setDelay(int seconds);
    void resetState();

    int getFlashMode();

    /** The head bar's back button. */
    void goBack();

    /** Whether the head bar's buttons may act now. */
    boolean canOperate();

    /** The ratio button shows in the video tab. */
    void prepareVideoMode();

    /** The video timer button. */
    void toggleRecordCountdown();

    // 状态查询
    int getCameraId();
    boolean isBusy();
    boolean isFrontCamera();
    boolean isReady();
    boolean isPreviewing();
    boolean isRecording();
    boolean isFlashOn();

    int getZoomLevel();
}
