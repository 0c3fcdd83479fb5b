/*
 * Single callback that receives a frame's bytes with its width and height.
 */
package app.camera.listener;

public interface FrameListener {
    void onFrame(byte[] data, int w, int h);
}
