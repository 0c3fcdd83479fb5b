/*
 * Records System.nanoTime() when made and reports the whole milliseconds passed since then.
 */
package app.media.video.render.gl;

/**
 * Where a run of frames starts: the monotonic time at which it was made.
 */
public class FrameClock {
    private final long startNanos = System.nanoTime();

    /** Milliseconds since the clock was made. */
    public long elapsedMs() {
        // nanoTime ignores changes to the wall clock; the division drops any part of a
        // millisecond.
        return (System.nanoTime() - startNanos) / 1000000L;
    }
}
