package app.media.render;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A pool of width x height render targets: obtain() reuses a released one or makes a new one;
 * at most maxIdle released targets are kept.
 */
public class RenderPipeline {
    private final int width;
    private final int height;
    private final int maxIdle;
    private final ArrayDeque<RenderSync> idle = new ArrayDeque<>();
    private final List<RenderSync> all = new ArrayList<>();

    public RenderPipeline(int width, int height, int maxIdle) {
        this.width = width;
        this.height = height;
        this.maxIdle = maxIdle;
    }

    public synchronized RenderSync obtain() {
        RenderSync target = idle.poll();
        if (target == null) {
            target = new RenderSync(this, width, height);
            all.add(target);
        }
        return target;
    }

    synchronized void recycle(RenderSync target) {
        if (!all.contains(target) || idle.contains(target)) return;
        if (idle.size() < maxIdle) {
            idle.add(target);
        } else {
            all.remove(target);
            target.destroy();
        }
    }

    /** Deletes every target, in use or not. */
    public synchronized void release() {
        for (RenderSync target : all) target.destroy();
        all.clear();
        idle.clear();
    }
}
