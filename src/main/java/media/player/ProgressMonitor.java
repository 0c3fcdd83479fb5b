/*
 * Simulates playback progress by counting up in 40 ms steps on its own HandlerThread and passing
 * each new position to a ProgressCallback. start only marks the monitor as running and does not
 * schedule ticks. setPosition reports the given position at once and, while running, queues the
 * first tick 40 ms later. Each tick then reposts itself until reset or release changes the state.
 * State changes and ticks all lock the monitor instance.
 */
package media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

public class ProgressMonitor {
    private final static int STATE_INIT = 0;
    private final static int STATE_RUNNING = 1;
    private final static int STATE_EXIT = 2;

    private int state = STATE_INIT;
    private long positionMs = 0;
    private ProgressCallback callback;
    /**
     * Started in the constructor so the handler can bind to its looper; release clears it, after
     * which getLooper returns null.
     */
    private HandlerThread thread = new HandlerThread("video-monitor");
    private Handler handler;

    public interface ProgressCallback {
        void onProgress(long progressMs);
    }

    public ProgressMonitor(ProgressCallback callback) {
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.callback = callback;
    }

    public synchronized void release() {
        state = STATE_EXIT;
        handler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    public synchronized void reset() {
        handler.removeCallbacks(tickRunnable);
        positionMs = 0;
        state = STATE_INIT;
    }

    public synchronized void start() {
        if (state == STATE_RUNNING) return;
        positionMs = 0;
        state = STATE_RUNNING;
    }

    public Looper getLooper() {
        if (thread != null) {
            return thread.getLooper();
        }
        return null;
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            synchronized (ProgressMonitor.this) {
                if (state == STATE_RUNNING) {
                    // The step equals the repost delay, so after setPosition(1000) the reports run
                    // 1000, 1040, 1080 and so on.
                    positionMs += 40;
                    callback.onProgress(positionMs);
                    handler.postAtTime(tickRunnable,
                            SystemClock.uptimeMillis() + 40);
                }
            }
        }
    };

    public synchronized void setPosition(long positionMs) {
        handler.removeCallbacks(tickRunnable);
        this.positionMs = positionMs;
        callback.onProgress(this.positionMs);
        if (state == STATE_RUNNING) {
            handler.postAtTime(tickRunnable,
                    SystemClock.uptimeMillis() + 40);
        }
    }
}
