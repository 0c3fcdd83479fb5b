/*
 * Hands out byte arrays from a fixed set of slots in turn: obtain advances the index modulo size
 * and reuses the slot's array unless its length differs. A size of 0 or less becomes 5. Index
 * starts at 0, so the first obtain uses slot 1 unless reset set it to -1.
 */
package app.camera.buffer;

public class RingBuffer {
    private final static int DEFAULT_SIZE = 5;
    private byte buffers[][];
    private int index;
    private int size;

    public RingBuffer() {
        this(DEFAULT_SIZE);
    }

    public RingBuffer(int size) {
        if (size > 0) {
            this.size = size;
        } else {
            this.size = DEFAULT_SIZE;
        }

        buffers = new byte[this.size][];
    }

    public void reset() {
        index = -1;
    }

    public byte[] obtain(int length) {
        if (buffers == null) {
            return null;
        }

        byte[] buffer;

        index = ++index % size;
        if (null == buffers[index] || buffers[index].length != length) {
            buffers[index] = new byte[length];
        }
        buffer = buffers[index];

        return buffer;
    }
}
