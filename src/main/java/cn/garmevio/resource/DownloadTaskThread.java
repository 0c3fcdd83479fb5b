/*
 * Schedules DownloadItem downloads across a fixed number of ResourceDownloader workers, with all
 * bookkeeping done on one private HandlerThread. The public calls DownloadRes, CancelDownload and
 * ClearAll only post messages to that thread. Its handler queues items, and DoTask moves at most
 * one queued item per call into a free worker slot. Each worker reports back through a
 * MyCallbackHandler bound to the same looper, so in the shown code the queue, the slot array and
 * the running count are only touched on that thread. Results reach the caller as messages on the
 * supplied CallbackHandler, which delivers them on its own looper.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskThread {
    protected static final int MSG_DOWNLOAD_TASK = 1;
    protected static final int MSG_CLEAR = 2;
    protected static final int MSG_CANCEL_TASK = 4;
    /**
     * Number of worker slots, which also caps m_taskCount, so DoTask starts nothing while every
     * slot is busy.
     */
    protected int m_threadNum;
    /**
     * Pending items not yet given to a worker, with high-priority pushes at the front. Cancel only
     * searches this list, so an item already in a slot keeps downloading.
     */
    protected ArrayList<DownloadItem> m_queue = new ArrayList<DownloadTaskThread.DownloadItem>();
    /**
     * Count of occupied entries in m_downloadingItemList; DoTask raises it and ClearTask lowers
     * it.
     */
    protected int m_taskCount;
    protected HandlerThread m_imageThread;
    protected Handler m_threadHandler;
    protected ResourceDownloader[] m_downloaderList;
    /**
     * Slot i holds the item running on m_downloaderList[i], or null when that slot is free; the
     * two arrays share indices.
     */
    protected DownloadItem[] m_downloadingItemList;
    protected CallbackHandler m_cb;

    public DownloadTaskThread(Context context, String cacheDir, int threadNum, CallbackHandler cb) {
        // A zero or negative count is clamped to one worker.
        if(threadNum <= 0) threadNum = 1;
        m_threadNum = threadNum;
        m_cb = cb;

        m_taskCount = 0;
        m_imageThread = new HandlerThread("cn_garmevio_DownloadTaskThread");
        m_imageThread.start();
        m_threadHandler = new Handler(m_imageThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case MSG_DOWNLOAD_TASK:
                        {
                            DownloadItem item = (DownloadItem)msg.obj;
                            if(item != null)
                            {
                                BuildPaths(item);
                                // arg1 of 1 means high priority, as set by DownloadRes.
                                PushTask(item, msg.arg1 == 1);
                            }
                        }
                        break;
                    case MSG_CANCEL_TASK:
                        {
                            int uri = msg.arg1;
                            int size = m_queue.size();
                            // Stepping i and size back after a removal stops the scan from
                            // skipping the element that slides into the removed index. Every
                            // queued item with that uri is failed, not just the first.
                            for(int i = 0; i < size; i++)
                            {
                                DownloadItem item = m_queue.get(i);
                                if(item.m_uri == uri)
                                {
                                    item = m_queue.remove(i);
                                    i--;
                                    size--;
                                    if(m_cb != null) m_cb.SendFailMsg(item);
                                }
                            }
                        }
                        break;
                    case MSG_CLEAR:
                        {
                            // After the looper quits, this handler processes no later messages,
                            // and the queued items cleared below get no fail message.
                            if(m_imageThread != null) m_imageThread.quit();
                            m_imageThread = null;
                            if(m_downloaderList != null)
                            {
                                for(int i = 0; i < m_downloaderList.length; i++)
                                {
                                    m_downloaderList[i].ClearAll();
                                }
                            }
                            m_downloaderList = null;
                            if(m_queue != null) m_queue.clear();
                        }
                        break;
                }
            }
        };

        m_downloadingItemList = new DownloadItem[m_threadNum];
        m_downloaderList = new ResourceDownloader[m_threadNum];
        for(int i = 0; i < m_threadNum; i++)
        {
            // Each worker gets its own callback instance on this thread's looper. That keeps each
            // worker's range and current-task state separate, and its callbacks run in order with
            // the scheduling messages.
            m_downloaderList[i] = MakeResourceDownloader(context, cacheDir, new MyCallbackHandler(m_imageThread.getLooper()));
        }
    }

    protected ResourceDownloader MakeResourceDownloader(Context context, String cacheDir, ResourceDownloader.CallbackHandler cb)
    {
        return new ResourceDownloader(context, cacheDir, cb);
    }

    protected static void BuildData(DownloadItem in)
    {
        if(in != null && in.m_ex != null)
        {
            in.m_ex.OnBuildData(in);
        }
    }

    protected static void BuildPaths(DownloadItem in)
    {
        if(in != null && in.m_ex != null)
        {
            in.m_ex.OnBuildPath(in);
        }
    }

    /**
     * Runs on the caller's thread without queuing anything. If every URL's path already holds a
     * non-empty file, or there are no URLs, it builds the data, calls OnDownloadComplete directly
     * with false and returns true; otherwise it returns false. It needs item.m_ex to be set, and
     * it nulls the urls of files that are already present.
     */
    public static boolean FastDownloadRes(final DownloadItem item) {
        BuildPaths(item);
        clearExistingUrls(item.m_paths, item.m_urls);
        if (isAllNull(item.m_urls)) {
            BuildData(item);
            item.m_ex.OnDownloadComplete(item, false);
            return true;
        }
        return false;
    }

    /**
     * Only posts the item; path building and queueing happen later on the scheduler thread, in the
     * order the messages arrive.
     */
    public synchronized void DownloadRes(DownloadItem item, boolean priority_high)
    {
        if(m_threadHandler != null)
        {
            Message msg = m_threadHandler.obtainMessage();
            msg.what = MSG_DOWNLOAD_TASK;
            if(priority_high) msg.arg1 = 1;
            else msg.arg1 = 0;
            msg.obj = item;
            m_threadHandler.sendMessage(msg);
        }
    }

    public void CancelDownload(int uri)
    {
        if(m_threadHandler != null)
        {
            Message msg = m_threadHandler.obtainMessage();
            msg.what = MSG_CANCEL_TASK;
            msg.arg1 = uri;
            m_threadHandler.sendMessage(msg);
        }
    }

    public void ClearAll()
    {
        if(m_threadHandler != null)
        {
            Message msg = m_threadHandler.obtainMessage();
            msg.what = MSG_CLEAR;
            m_threadHandler.sendMessage(msg);
        }
    }

    /**
     * A high-priority item goes ahead of everything pending, so the latest high-priority push runs
     * first.
     */
    protected void PushTask(DownloadItem item, boolean priority_high) {
        if (priority_high) {
            m_queue.add(0, item);
        } else {
            m_queue.add(item);
        }
        DoTask();
    }

    /**
     * Each call starts at most one download; a freed slot is refilled by the DoTask call made from
     * the worker callback. Example with two slots, slot 0 busy and queue [S(single), B]: the free
     * index is 1, which skips S and takes B, so S waits for slot 0.
     */
    protected void DoTask() {
        if (m_taskCount < m_threadNum) {
            //优先把能下载的任务剔除了选出任务
            DownloadItem item;
            int size = m_queue.size();
            for (int i = 0; i < size; i++) {
                item = m_queue.get(i);
                // This pre-pass drops items that need no download, reports each one through the
                // callback, and shrinks size so the later loops see only what remains.
                if (CheckComplete(item)) {
                    item = m_queue.remove(i);
                    i--;
                    size--;
                }
            }

            //挑选下载的线程位置
            if (size > 0 && m_downloaderList != null) {
                int index = -1;
                if (m_downloadingItemList != null) {
                    // The first free slot wins, so lower indices fill first.
                    for (int i = 0; i < m_threadNum; i++) {
                        if (m_downloadingItemList[i] == null) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index > -1) {
                    DownloadItem task = null;
                    // Only slot 0 accepts single-thread items, so two of them never run at the
                    // same time. If the queue holds only single-thread items, every other slot
                    // stays empty and task remains null.
                    if (index != 0) {
                        // other slots take the first item that is not single-thread only
                        for (int i = 0; i < size; i++) {
                            item = m_queue.get(i);
                            if (!item.m_singleThread) {
                                task = m_queue.remove(i);
                                break;
                            }
                        }
                    } else {
                        // slot 0 prefers single-thread items, else takes the head of the queue
                        for (int i = 0; i < size; i++) {
                            item = m_queue.get(i);
                            if (item.m_singleThread) {
                                task = m_queue.remove(i);
                                break;
                            }
                        }
                        // Reached only when no single-thread item is queued; size is at least one
                        // here, so the head exists.
                        if (task == null) {
                            task = m_queue.remove(0);
                        }
                    }
                    if (task != null) {
                        // The count, the slot and the worker push change together; ClearTask
                        // undoes the first two when the worker reports back.
                        m_taskCount++;
                        m_downloadingItemList[index] = task;
                        m_downloaderList[index].PushTask(task);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the item should leave the queue without downloading. If all urls are null
     * it is reported as failed; if every remaining URL's file already exists it is reported
     * complete with in_thread false. Example: urls [a, b] where b's path exists leaves [a, null],
     * returns false, and only a is downloaded.
     */
    protected boolean CheckComplete(DownloadItem item) {
        boolean result = false;
        if (isAllNull(item.m_urls)) {
            if (m_cb != null)
                m_cb.SendFailMsg(item);
            result = true;
        } else {
            clearExistingUrls(item.m_paths, item.m_urls);//清除已存在的下载
            if (isAllNull(item.m_urls)) {
                BuildData(item);
                if (m_cb != null) m_cb.SendCompleteMsg(item, false);
                result = true;
            }
        }
        return result;
    }

    /**
     * An empty array counts as all null, so CheckComplete fails an item with no URLs. Every entry
     * is read, so urls itself must not be null.
     */
    private static boolean isAllNull(String[] urls) {
        for (int i = 0; i < urls.length; ++i)
            if (urls[i] != null)
                return false;
        return true;
    }

    /**
     * A URL is cleared only when its path is non-empty and names an existing file of positive
     * length, so a zero-length file is downloaded again. url is indexed with path's indices, so it
     * needs at least as many entries as path.
     */
    private static void clearExistingUrls(String[] path, String[] url) {
        for (int i = 0; i < path.length; ++i)
            if (path[i] != null && path[i].length() > 0) {
                File file = new File(path[i]);
                if (!file.exists() || file.length() <= 0)
                    continue;
                url[i] = null;
            }
    }

    /**
     * Matches by identity; an item that is not in any slot leaves the count unchanged.
     */
    protected void ClearTask(DownloadItem item) {
        if (m_downloadingItemList != null) {
            for (int i = 0; i < m_threadNum; i++) {
                if (m_downloadingItemList[i] == item) {
                    m_downloadingItemList[i] = null;
                    m_taskCount--;
                    break;
                }
            }
        }
    }

    /**
     * Receives worker results on the scheduler looper and turns them into messages on m_cb,
     * freeing the slot before DoTask picks the next item.
     */
    protected class MyCallbackHandler extends ResourceDownloader.CallbackHandler {
        public MyCallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void OnProgress(ResourceDownloader.Task task, int percent) {
            if (m_cb != null) {
                m_cb.SendProgressMsg((DownloadItem) task, percent);
            }
        }

        @Override
        public void OnComplete(ResourceDownloader.Task task) {
            if (task != null) {
                DownloadItem t = (DownloadItem) task;
                BuildData(t);
                if (m_cb != null) m_cb.SendCompleteMsg(t, true);
                ClearTask(t);
            }
            // Runs even for a null task, so pending items still get a chance to start.
            DoTask();
        }

        @Override
        public void OnFail(ResourceDownloader.Task task) {
            if (m_cb != null) m_cb.SendFailMsg((DownloadItem) task);
            ClearTask((DownloadItem) task);
            DoTask();
        }
    }

    /**
     * Moves results to the caller's looper: the Send methods post from whatever thread calls them,
     * and the abstract callbacks run on the looper given to the constructor.
     */
    static public abstract class CallbackHandler extends Handler {
        protected static final int MSG_PROGRESS = 1;
        protected static final int MSG_COMPLETE = 2;
        protected static final int MSG_FAIL = 4;

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        abstract public void OnProgress(DownloadItem task, int percent);

        abstract public void OnComplete(DownloadItem task, boolean in_thread);

        abstract public void OnFail(DownloadItem task);

        public void SendCompleteMsg(DownloadItem task, boolean in_thread) {
            Message msg = obtainMessage();
            msg.what = MSG_COMPLETE;
            msg.obj = task;
            // in_thread travels as 1 for true and 2 for false; handleMessage treats any value
            // other than 1 as false.
            if (in_thread)
                msg.arg1 = 1;
            else
                msg.arg1 = 2;
            sendMessage(msg);
        }

        public void SendProgressMsg(DownloadItem task, int percent) {
            Message msg = obtainMessage();
            msg.what = MSG_PROGRESS;
            msg.obj = task;
            msg.arg1 = percent;
            sendMessage(msg);
        }

        public void SendFailMsg(DownloadItem task) {
            Message msg = obtainMessage();
            msg.what = MSG_FAIL;
            msg.obj = task;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    OnProgress((DownloadItem) msg.obj, msg.arg1);
                    break;
                case MSG_COMPLETE: {
                    boolean inThread = false;
                    if (msg.arg1 == 1)
                        inThread = true;
                    OnComplete((DownloadItem) msg.obj, inThread);
                }
                break;
                case MSG_FAIL:
                    OnFail((DownloadItem) msg.obj);
                    break;
            }
        }
    }

    /**
     * Adds scheduling flags to a Task; m_singleThread items are only ever placed in worker slot 0.
     */
    static public class DownloadItem extends ResourceDownloader.Task {
        public boolean m_onlyThumb = false;
        public boolean m_singleThread = false;
        public AbsDownloadMgr.Callback m_cb;
    }
}
