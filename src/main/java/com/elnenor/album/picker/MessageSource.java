/*
 * Keeps a class-wide table from view id to source, guarded by the class lock, and passes each
 * message straight to the subclass handler unless release has been called.
 */
package com.elnenor.album.picker;

import android.content.Context;
import android.util.SparseArray;

/**
 * A message-driven source of the album pages, registered under the id of the view it serves.
 * Views and adapters find it by that id and send it messages (a key and data), which it handles
 * on the sending thread.
 */
public abstract class MessageSource
{
    public static class Message
    {
        public Object key;
        public Object data;

        public void reset()
        {
            key = null;
            data = null;
        }
    }

    private static final SparseArray<MessageSource> sources = new SparseArray<>();

    public static synchronized void register(int id, MessageSource source)
    {
        // A second register under the same id replaces the earlier source.
        sources.put(id, source);
    }

    public static synchronized void unregister(int id)
    {
        sources.remove(id);
    }

    public static synchronized MessageSource find(int id)
    {
        return sources.get(id);
    }

    private final Context context;
    /**
     * Volatile so that a release on one thread is seen by sendMessage on another.
     */
    private volatile boolean released;

    public MessageSource(Context context, int id)
    {
        this.context = context;
        // This runs before any subclass field initializers, so onInit must not rely on them.
        onInit(context);
    }

    protected abstract void onInit(Context context);

    protected abstract void onHandleMessage(Message msg);

    public Context getContext()
    {
        return context;
    }

    public Message obtainMessage()
    {
        return new Message();
    }

    /**
     * A released source drops the message.
     */
    public void sendMessage(Message msg)
    {
        if (!released)
        {
            onHandleMessage(msg);
        }
    }

    public void release()
    {
        // Release leaves the source in the table; only unregister removes it.
        released = true;
    }
}
