/*
 * Holds one callback and delivers messages to it: on the set Handler's thread when one is set,
 * otherwise directly on the caller's thread.
 */
package cn.garmevio.holder;

import android.os.Handler;

public class MsgHolder<T> extends ObjHolder<IMessageHolder.Callback<T>> implements IMessageHolder<T, IMessageHolder.Callback<T>>
{
    protected Handler mHandler;

    @Override
    public synchronized void SetHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public synchronized void Clear()
    {
        super.Clear();
        mHandler = null;
    }

    @Override
    public synchronized void PostMsg(final T msg)
    {
        if(mHandler != null)
        {
            // The callback is looked up when the runnable runs, not when it is posted, so clearing
            // or replacing it in between redirects or drops the message.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    IMessageHolder.Callback<T> cb = GetObj();
                    if(cb != null)
                    {
                        cb.OnHandlerRun(msg);
                    }
                }
            });
        }
        else
        {
            // Without a handler, the callback runs synchronously while this holder's lock is held.
            IMessageHolder.Callback<T> cb = GetObj();
            if(cb != null)
            {
                cb.OnHandlerRun(msg);
            }
        }
    }
}
