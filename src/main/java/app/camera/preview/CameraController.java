package app.camera.preview;

import android.os.Message;

/**
 * Receives every call from CameraHandler on its looper thread. handleCommand gets the raw Message
 * for codes 1 to 7 and 16.
 */
public interface CameraController<CAMERA, PARAMETERS> extends Controllable {

    void setZoom(int mode);

    void setMute(boolean muted);

    void setZoomRect(float xi, float yi, float xj, float yj, float ratio);

    void applyFocusArea(int x, int y, int size);

    void handleCommand(Message msg);

    void setSurface(PreviewSurface surface);

    void setMode(int type);

    boolean isStarted();

    void setEnabled(boolean hint);

    int getCameraId();

    boolean isReady();

    boolean isBusy();

    void lock();

    int getPreviewFormat();

    void setFlash(boolean enabled);

    void unlock();

    void setStringParam(String param, boolean saveInfo);
    void applyArea(int x, int y, int size);
    /** The preview mode last given to setMode; RenderHelper sets it again after a restart. */
    int getTexture();
    /** Whether the open camera takes focus areas. */
    boolean isFocusSupported();
    /** Whether the open camera takes metering areas. */
    boolean isMeteringSupported();
}
