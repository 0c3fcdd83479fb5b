/*
 * Read-only view of a byte array with an offset and size.
 */
package app.io;

public interface ByteSource {
    int getSize();

    byte[] getBytes();

    int getOffset();
}
