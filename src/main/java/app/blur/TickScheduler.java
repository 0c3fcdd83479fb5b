/*
 * Fires a listener at a fixed interval on the thread that scheduled it, and stops it by id.
 * schedule builds a TickRecord with its own Timer and TickTask and adds it to a static list.
 * cancel finds that record, stops it and removes it.
 */
package app.blur;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Timer;

public class TickScheduler {

    // nextId用来生成唯一ID，activeTasks记录当前活动中的所有任务
    private static int nextId = 1;
    private static ArrayList<TickRecord> activeTasks = new ArrayList<TickRecord>();

    public interface TickListener
    {
        void onTick();
    }

    // 返回taskId, 失败返回-1
    public static int schedule(TickListener listener, int interval) {
        // Creates nothing for a null listener or a non-positive interval.
        if (listener == null || interval <= 0)
            return -1;

        // 创建任务信息
        TickRecord record = new TickRecord();
        record.listener = listener;
        record.id = nextId;
        // 将Handler实例提供给Task,Task内部的run函数中就执行在Handler所在线程中
        record.handler = new Handler();
        record.timer = new Timer();

        // 创建任务
        record.task = new TickTask();
        record.task.handler = record.handler;
        record.task.listener = record.listener;
        // The first tick comes after one interval in milliseconds.
        record.timer.schedule(record.task, interval, interval);

        // 切换到下一个taskId
        nextId = (nextId + 1) % Integer.MAX_VALUE;

        // 记录
        activeTasks.add(record);

        return record.id;
    }

    // 取消任务
    public static void cancel(int taskId) {
        if (taskId < 0)
            return;

        int count = activeTasks.size();
        for (int i = 0; i < count; i++) {
            TickRecord record = activeTasks.get(i);
            if (record.id != taskId)
                continue;

            // 取消相应的计时器
            if (null != record.timer) {
                record.timer.cancel();
                record.task.cancel();

                // Clearing the listener stops a tick that is already posted from reaching onTick.
                record.task.listener = null;
                record.task.handler = null;
                record.timer = null;
                record.listener = null;
                record.id = -1;
            }

            // 移除本条记录
            activeTasks.remove(i);
            break;
        }
    }
}
