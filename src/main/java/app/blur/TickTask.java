/*
 * Runs on the Timer thread and posts each tick to the Handler, so onTick runs on that Handler's
 * thread.
 */
package app.blur;

import android.os.Handler;

import java.util.TimerTask;

// 定时器的重要组成,实际执行体.在Handler所在线程中执行。
class TickTask extends TimerTask {
    public Handler handler = null;
    public TickScheduler.TickListener listener = null;

    @Override
    public void run() {
        //匿名内部类
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read only when the post runs, so a cancel in between drops
                    // the tick.
                    if (listener != null)
                        listener.onTick();
                }
            });
    }
}
