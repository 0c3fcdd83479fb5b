/*
 * Single callback that receives an IntBuffer with its width and height.
 */
package app.camera.track;

import java.nio.IntBuffer;

public interface IntBufferConsumer {
    void consume(IntBuffer buffer, int width, int height);
}
