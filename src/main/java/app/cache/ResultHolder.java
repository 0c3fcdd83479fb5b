/*
 * Message holder built around a callback, adding the finished flag the cache tasks check before
 * sending events.
 */
package app.cache;

import cn.garmevio.holder.IMessageHolder;
import cn.garmevio.holder.MsgHolder;

public class ResultHolder<T> extends MsgHolder<T> {

    protected boolean finished = false;

    public ResultHolder(IMessageHolder.Callback<T> cb) {
        SetObj(cb);
    }

    public synchronized boolean isFinished() {
        return this.finished;
    }
}
