/*
 * Single callback that hands a byte array to its implementer.
 */
package app.camera.listener;

public interface DataListener {
    void onData(byte[] data);
}
