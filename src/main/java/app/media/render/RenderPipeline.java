/*
 * Creates a new RenderSync of fixed size on every obtain and remembers only the latest `capacity`
 * of them in a queue. release() frees just the remembered ones and empties the queue. Both methods
 * lock on the instance.
 */
package app.media.render;

import java.util.ArrayDeque;

import app.beauty.sync.RenderSync;

/**
 * Makes the width x height render targets a renderer draws its frames into. A user releases each
 * target when done with it; release() here also frees the last few handed out.
 */
public class RenderPipeline {
    private final int width;
    private final int height;
    private final int capacity;
    private final ArrayDeque<RenderSync> recent = new ArrayDeque<>();

    public RenderPipeline(int width, int height, int capacity) {
        this.width = width;
        this.height = height;
        this.capacity = capacity;
    }

    public synchronized RenderSync obtain() {
        RenderSync target = new RenderSync(width, height);
        recent.addLast(target);
        // Dropping the oldest does not release it: with capacity 2, after three obtains the first
        // target is forgotten here and only its user can free it.
        if (recent.size() > capacity) recent.removeFirst();
        return target;
    }

    public synchronized void release() {
        for (RenderSync target : recent) target.release();
        recent.clear();
    }
}
