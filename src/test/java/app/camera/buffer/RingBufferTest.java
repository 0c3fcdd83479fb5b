/*
 * Checks that RingBuffer hands out a fixed number of byte arrays in rotation and reuses each one
 * while the requested length stays the same.
 */
package app.camera.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void slotsRotateAndAreReusedUntilTheLengthChanges() {
        RingBuffer ring = new RingBuffer(3);
        // Each ring is reset before its first obtain call.
        ring.reset();
        byte[] a = ring.obtain(10);
        byte[] b = ring.obtain(10);
        byte[] c = ring.obtain(10);
        assertNotSame(a, b);
        assertNotSame(b, c);
        // the fourth call wraps round to the first slot and hands out the same array
        assertSame(a, ring.obtain(10));
        // a new frame size replaces the array in the next slot
        byte[] bigger = ring.obtain(20);
        assertNotSame(b, bigger);
        assertEquals(20, bigger.length);
    }

    @Test
    public void nonPositiveSizeFallsBackToFiveSlots() {
        RingBuffer ring = new RingBuffer(0);
        ring.reset();
        byte[] first = ring.obtain(4);
        // With five slots, the first call and these four calls each get a distinct array, so the
        // sixth call wraps back to the first one.
        for (int i = 0; i < 4; i++) {
            assertNotSame(first, ring.obtain(4));
        }
        assertSame(first, ring.obtain(4));
    }
}
