/*
 * Unit of work that CameraHandler queues and later runs against its controller, optionally
 * carrying a result callback.
 */
package app.camera.preview;

import app.camera.listener.ResultCallback;

public abstract class CameraTask {
    protected ResultCallback callback;

    public CameraTask() {
    }

    public CameraTask(ResultCallback callback) {
        this.callback = callback;
    }

    abstract void run(CameraController listener);
}
