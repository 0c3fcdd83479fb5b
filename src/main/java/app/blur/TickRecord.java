/*
 * Holds one scheduled tick's id, listener, timer, handler and task, so that TickScheduler can
 * cancel it.
 */
package app.blur;

import android.os.Handler;

import java.util.Timer;

 class TickRecord {
    public TickScheduler.TickListener listener = null;
    public int id = 0;
    public Timer timer = null;	//java.util.Timer
    public Handler handler = null;
    public TickTask task = null; 	// 定时器的重要组成,实际执行体.
}
