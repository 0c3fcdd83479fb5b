/*
 * Queues resource downloads on a DownloadTaskThread and fans the results out to callbacks and
 * registered listeners. Each public download call wraps the caller's callback in a SingleInfo, or
 * in one GroupInfo for an array. RawDownloadRes builds a DownloadItem, hands it to the thread and
 * records it in m_buffer. The main-looper CallbackHandler removes finished items from the buffer
 * and runs OnSuccess or OnFail. Those tell the resource and the wrapper, which then notifies every
 * DownloadListener. m_buffer and m_lst are shared, and access to them is guarded by the manager's
 * own monitor. SyncItem turns the asynchronous calls into blocking ones.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;

import cn.garmevio.resource.DownloadTaskThread.CallbackHandler;
import cn.garmevio.resource.DownloadTaskThread.DownloadItem;
import cn.garmevio.resource.ResourceDownloader.Task;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;

public abstract class AbsDownloadMgr
{
    public static String                 DOWNLOAD_FILE_SUFFIX = ".img";
    protected     DownloadTaskThread     m_taskThread;
    /**
     * Registered listeners; duplicates are allowed and each copy is notified.
     */
    protected     ArrayList<DownloadListener> m_lst         = new ArrayList<DownloadListener>();
    /**
     * Items queued and not yet finished, used by GetStateById and trimmed by DeleteBuffer.
     */
    protected     ArrayList<DownloadItem>     m_buffer      = new ArrayList<DownloadItem>();


    public AbsDownloadMgr(Context context, String thumbPath)
    {
        // Failures in folder creation or InitData are only printed, so the task thread is still
        // created.
        try
        {
            CommonUtils.MakeFolder(thumbPath);

            //res数据初始化
            InitData(context);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        // Three worker threads; the thread and its handler come from overridable factory methods.
        m_taskThread = MakeDownloadTaskThread(context, thumbPath, 3, MakeDownloadTaskThreadCB());
    }

    protected abstract void InitData(Context context);

    public static String GetFileName(String url)
    {
        if(url != null)
        {
            // Takes the text after the last slash; for "a/b/c.png" this is "c.png". A null url, or
            // one ending in a slash, yields null.
            int start = url.lastIndexOf('/') + 1;
            int end = url.length();
            if(end > start)
            {
                return NetCore2.FileNameFilter(url.substring(start, end));
            }
        }

        return null;
    }

    public static String GetImgFileName(String url)
    {
        if(url != null)
        {
            int start = url.lastIndexOf('/') + 1;
            // Strips the extension and adds ".img"; for "a/b/c.png", start is 4 and end is 5,
            // giving "c.img".
            int end = url.lastIndexOf('.');

            if(end <= start)
            {
                // A dot before the last slash, as in "a/b.x/c", is not an extension, so the whole
                // last segment is kept: "c.img".
                end = url.length();
            }

            if(end > start)
            {
                return NetCore2.FileNameFilter(url.substring(start, end) + DOWNLOAD_FILE_SUFFIX);
            }
        }

        return null;
    }

    public static boolean FastDownloadRes(IDownload res, boolean onlyThumb)
    {
        DownloadItem item = new DownloadItem();
        item.m_ex = res;
        item.m_onlyThumb = onlyThumb;

        return DownloadTaskThread.FastDownloadRes(item);
    }

    public synchronized void AddDownloadListener(DownloadListener cb)
    {
        if(cb != null)
        {
            m_lst.add(cb);
        }
    }

    public synchronized void RemoveDownloadListener(DownloadListener cb)
    {
        if(cb != null)
        {
            for(int i = 0, len = m_lst.size(); i < len; i++)
            {
                if(m_lst.get(i) == cb)
                {
                    m_lst.remove(i);
                    // Stepping i and len back after a removal keeps the loop on the element that
                    // shifted into slot i, so every copy of the listener is removed.
                    i--;
                    len--;
                }
            }
        }
    }

    public synchronized void RemoveAllDownloadListener()
    {
        m_lst.clear();
    }

    public synchronized void ClearAll()
    {
        m_buffer.clear();
        if(m_taskThread != null)
        {
            m_taskThread.ClearAll();
            // With the thread gone, every later RawDownloadRes call queues nothing and returns 0.
            m_taskThread = null;
        }

        if(m_lst != null)
        {
            m_lst.clear();
        }
    }

    public int DownloadResThumb(IDownload ex, Callback cb)
    {
        return RawDownloadResThumb(ex, new SingleInfo(cb));
    }

    public int DownloadRes(IDownload ex, Callback cb)
    {
        return RawDownloadRes(ex, new SingleInfo(cb));
    }

    public int DownloadRes(IDownload ex, boolean onlyThumb, Callback cb)
    {
        return RawDownloadRes(ex, onlyThumb, new SingleInfo(cb));
    }

    public int DownloadRes(IDownload ex, boolean onlyThumb, boolean singleThread, boolean useDefaultThumb, Callback cb)
    {
        return RawDownloadRes(ex, onlyThumb, singleThread, useDefaultThumb, new SingleInfo(cb));
    }

    /**
     * m_id is the group's uri and m_subIds the per-item uris, where 0 marks an item that was not
     * queued.
     */
    public static class DownloadGroupInfo
    {
        public int m_id;
        public int[] m_subIds;
    }

    public DownloadGroupInfo DownloadRes(IDownload[] resArr, boolean onlyThumb, Callback2 cb)
    {
        DownloadGroupInfo ret = null;
        // A null or empty array returns null and queues nothing.
        if(resArr != null && resArr.length > 0)
        {
            // One GroupInfo is shared by every item in the array, so it counts completions across
            // the whole group.
            GroupInfo group = new GroupInfo(resArr, cb);

            ret = new DownloadGroupInfo();
            ret.m_id = group.m_uri;
            ret.m_subIds = new int[resArr.length];
            for(int i = 0; i < resArr.length; i++)
            {
                ret.m_subIds[i] = RawDownloadRes(resArr[i], onlyThumb, group);
            }
        }

        return ret;
    }

    protected DownloadTaskThread MakeDownloadTaskThread(Context context, String picDir, int threadNum, CallbackHandler cb)
    {
        return new DownloadTaskThread(context, picDir, threadNum, cb);
    }

    protected CallbackHandler MakeDownloadTaskThreadCB()
    {
        // Completion and failure first drop the item from the buffer, so GetStateById no longer
        // reports it when callbacks run; progress only forwards.
        return new CallbackHandler(Looper.getMainLooper())
        {
            //下载完成
            @Override
            public void OnComplete(DownloadItem item, boolean remote)
            {
                if(item != null)
                {
                    DeleteBuffer(item.m_uri);

                    AbsDownloadMgr.this.OnSuccess(item, remote);
                }
            }

            @Override
            public void OnFail(DownloadItem item)
            {
                if(item != null)
                {
                    DeleteBuffer(item.m_uri);

                    AbsDownloadMgr.this.OnFail(item);
                }
            }

            @Override
            public void OnProgress(DownloadItem item, int progress)
            {
                if(item != null)
                {
                    if(item.m_cb != null)
                    {
                        item.m_cb.OnProgress(item.m_uri, item.m_ex, progress);
                    }
                }
            }
        };
    }

    /**
     * Removes the first buffered item with this uri and returns its former index, or -1 if none
     * matches.
     */
    protected synchronized int DeleteBuffer(int uri)
    {
        int ret = -1;

        for(int i = 0, len = m_buffer.size(); i < len; i++)
        {
            DownloadItem item = m_buffer.get(i);
            if(item != null && item.m_uri == uri)
            {
                ret = i;
                m_buffer.remove(i);
                break;
            }
        }

        return ret;
    }

    protected void OnSuccess(DownloadItem item, boolean remote)
    {
        //组合BaseRes
        if(item.m_ex != null)
        {
            // The resource handles the result before the callback runs, so callbacks see the
            // updated resource.
            item.m_ex.OnDownloadComplete(item, remote);
        }

        if(item.m_cb != null)
        {
            item.m_cb.OnComplete(item.m_uri, item.m_ex);
        }
    }

    protected void OnFail(DownloadItem item)
    {
        if(item.m_cb != null)
        {
            item.m_cb.OnFail(item.m_uri, item.m_ex);
        }
    }

    /**
     * 1 while an item of that class and id is waiting or downloading, else 0.
     */
    public synchronized int GetStateById(int id, Class<?> cls)
    {
        for(DownloadItem item : m_buffer)
        {
            // Matches the exact class, not subclasses, and only BaseRes items with that m_id.
            if(item != null && item.m_ex instanceof BaseRes && item.m_ex.getClass() == cls && ((BaseRes)item.m_ex).m_id == id)
            {
                return 1;
            }
        }
        return 0;
    }

    protected synchronized int RawDownloadRes(IDownload ex, boolean onlyThumb, boolean singleThread, boolean useDefaultThumb, Callback cb)
    {
        // Returns 0 when no task thread exists or ex is null; otherwise it returns the new item's
        // uri.
        int ret = 0;

        if(m_taskThread != null && ex != null)
        {
            DownloadItem item = new DownloadItem();
            item.m_cb = cb;
            item.m_ex = ex;
            item.m_onlyThumb = onlyThumb;
            item.m_singleThread = singleThread;
            ret = item.m_uri;

            // The item is added to the buffer while the manager lock is still held, so
            // DeleteBuffer, which needs the same lock, cannot run for it before it is recorded.
            m_taskThread.DownloadRes(item, useDefaultThumb);

            if(useDefaultThumb)
            {
                // Items requested with the default thumbnail go to the front of the buffer; others
                // are appended.
                m_buffer.add(0, item);
            }
            else
            {
                m_buffer.add(item);
            }
        }

        return ret;
    }

    protected int RawDownloadRes(IDownload ex, boolean onlyThumb, Callback cb)
    {
        return RawDownloadRes(ex, onlyThumb, false, false, cb);
    }

    protected int RawDownloadRes(IDownload ex, Callback cb)
    {
        return RawDownloadRes(ex, false, cb);
    }

    protected int RawDownloadResThumb(IDownload ex, Callback cb)
    {
        return RawDownloadRes(ex, true, cb);
    }

    /**
     * Blocks the calling thread until the download reports completion or failure.
     */
    public boolean SyncDownloadRes(IDownload ex, boolean onlyThumb)
    {
        return (new SyncItem().Download(ex, onlyThumb));
    }
    public boolean SyncDownloadRes(IDownload[] ex, boolean onlyThumb)
    {
        return (new SyncItem().Download(ex, onlyThumb));
    }

    public static interface Callback
    {
        public void OnComplete(int uri, IDownload ex);

        public void OnProgress(int uri, IDownload ex, int percent);

        public void OnFail(int uri, IDownload ex);
    }

    public static interface Callback2 extends Callback
    {
        public void OnGroupComplete(int uri, IDownload[] args);

        public void OnGroupProgress(int uri, IDownload[] args, int percent);

        public void OnGroupFail(int uri, IDownload[] args);
    }

    /**
     * Collects the results of one array download under a single group uri drawn from
     * Task.GetNewUri.
     */
    protected class GroupInfo implements Callback
    {
        public int              m_uri = Task.GetNewUri();
        protected IDownload[]   m_resArr;
        protected Callback2     m_cb;
        protected int           m_count;
        protected boolean       m_groupFail;

        public GroupInfo(IDownload[] args, Callback2 cb)
        {
            m_resArr = args;
            m_cb = cb;

            m_count = 0;
            m_groupFail = false;
        }

        protected void AddCount()
        {
            m_count++;

            if(m_cb != null && m_resArr.length > 0)
            {
                // Integer percentage of finished items, clamped to 0–100; with 3 items, the second
                // completion reports 2 * 100 / 3 = 66.
                int v = m_count * 100 / m_resArr.length;
                if(v > 100)
                {
                    v = 100;
                }
                else if(v < 0)
                {
                    v = 0;
                }

                m_cb.OnGroupProgress(m_uri, m_resArr, v);
            }

            // Fires once every item has reported, counting failures too; a single failure turns
            // the group result into OnGroupFail.
            if(m_count >= m_resArr.length)
            {
                if(!m_groupFail)
                {
                    if(m_cb != null)
                    {
                        m_cb.OnGroupComplete(m_uri, m_resArr);
                    }


                    // Used as a set of distinct resource types, so each listener gets one group
                    // notification per type, not one per item.
                    SparseIntArray resTypeArr = new SparseIntArray();
                    int resType;
                    for(int i = 0; i < m_resArr.length; i++)
                    {
                        if(m_resArr[i] instanceof BaseRes)
                        {
                            resType = ((BaseRes)m_resArr[i]).m_resType;
                            resTypeArr.put(resType, 0);
                        }
                    }

                    for(int j = 0; j < resTypeArr.size(); j++)
                    {
                        resType = resTypeArr.keyAt(j);

                        synchronized(AbsDownloadMgr.this)
                        {
                            for(DownloadListener iter : m_lst)
                            {
                                iter.OnDataChange(resType, m_uri, m_resArr);
                            }
                        }
                    }
                }
                else if(m_cb != null)
                {
                    m_cb.OnGroupFail(m_uri, m_resArr);
                }
            }
        }

        @Override
        public void OnComplete(int uri, IDownload ex)
        {
            if(m_cb != null)
            {
                m_cb.OnComplete(uri, ex);
            }

            // Each successful BaseRes item notifies listeners with the group uri as its id before
            // the count advances.
            int resType = -1;
            synchronized(AbsDownloadMgr.this)
            {
                if(ex instanceof BaseRes)
                {
                    resType = ((BaseRes)ex).m_resType;

                    for(DownloadListener iter : m_lst)
                    {
                        iter.OnDataChange(resType, m_uri, ex);
                    }
                }
            }

            AddCount();
        }

        @Override
        public void OnProgress(int uri, IDownload ex, int percent)
        {
            if(m_cb != null)
            {
                m_cb.OnProgress(uri, ex, percent);
            }
        }

        @Override
        public void OnFail(int uri, IDownload ex)
        {
            if(m_cb != null)
            {
                m_cb.OnFail(uri, ex);
            }

            // Set before AddCount, so the final count sees the failure.
            m_groupFail = true;

            AddCount();
        }
    }

    /**
     * Wraps a single download's callback; on success it notifies listeners with the resource's
     * m_id as the id.
     */
    protected class SingleInfo implements Callback
    {
        protected Callback  mCb;

        public SingleInfo(Callback cb)
        {
            mCb = cb;
        }

        @Override
        public void OnComplete(int uri, IDownload ex)
        {
            if(mCb != null)
            {
                mCb.OnComplete(uri, ex);
            }

            int id = -1;
            int resType = -1;

            synchronized(AbsDownloadMgr.this)
            {
                // Non-BaseRes downloads reach only the caller's callback, never the listeners.
                if(ex instanceof BaseRes)
                {
                    id = ((BaseRes)ex).m_id;
                    resType = ((BaseRes)ex).m_resType;

                    for(DownloadListener iter : m_lst)
                    {
                        iter.OnDataChange(resType, id, ex);
                    }
                }
            }
        }

        @Override
        public void OnProgress(int uri, IDownload ex, int percent)
        {
            if(mCb != null)
            {
                mCb.OnProgress(uri, ex, percent);
            }
        }

        @Override
        public void OnFail(int uri, IDownload ex)
        {
            if(mCb != null)
            {
                mCb.OnFail(uri, ex);
            }
        }
    }

    public static interface DownloadListener
    {
        /**
         * @param resType 数据类型
         * @param id 下载ID
         * @param ex 下载对象
         */
        void OnDataChange(int resType, int id, IDownload ex);

        /**
         * @param resType 数据类型
         * @param id 下载ID
         * @param exArr 下载对象数组
         */
        void OnDataChange(int resType, int id, IDownload[] exArr);
    }

    /**
     * Blocks a caller until one download or one group finishes. It waits on its own monitor, and
     * the callbacks set the flags and notify under that same monitor.
     */
    protected class SyncItem
    {
        protected boolean thread_finish = false;
        protected boolean download_state = false;

        public synchronized boolean Download(IDownload ex, boolean onlyThumb)
        {
            download_state = false;
            thread_finish = false;
            //下载素材
            int uri = AbsDownloadMgr.this.DownloadRes(ex, onlyThumb, new Callback()
            {
                @Override
                public void OnComplete(int uri, IDownload ex)
                {
                    synchronized (SyncItem.this)
                    {
                        download_state = true;
                        thread_finish = true;
                        SyncItem.this.notifyAll();
                    }
                }

                @Override
                public void OnProgress(int uri, IDownload ex, int percent)
                {

                }

                @Override
                public void OnFail(int uri, IDownload ex)
                {
                    synchronized (SyncItem.this)
                    {
                        download_state = false;
                        thread_finish = true;
                        SyncItem.this.notifyAll();
                    }
                }
            });

            // Returns at once when nothing was queued, since no callback will ever arrive.
            if(uri == 0)
            {
                return false;
            }

            try
            {
                // wait releases the SyncItem monitor so the callbacks can set the flags; the loop
                // repeats on wakeups that come before thread_finish is true.
                while(!thread_finish)
                {
                    wait();
                }
            }
            catch(Throwable ignored)
            {
            }

            // If the wait is interrupted, the exception is swallowed and the current state is
            // returned, which is false unless a callback already succeeded.
            return download_state;
        }

        /**
         * The array form waits for the group result only; per-item callbacks are ignored.
         */
        public synchronized boolean Download(IDownload[] ex, boolean onlyThumb)
        {
            download_state = false;
            thread_finish = false;
            //下载素材
            DownloadGroupInfo info = AbsDownloadMgr.this.DownloadRes(ex, onlyThumb, new Callback2()
            {
                @Override
                public void OnGroupComplete(int uri, IDownload[] exArr)
                {
                    synchronized (SyncItem.this)
                    {
                        download_state = true;
                        thread_finish = true;
                        SyncItem.this.notifyAll();
                    }
                }

                @Override
                public void OnComplete(int uri, IDownload ex)
                {

                }

                @Override
                public void OnGroupProgress(int uri, IDownload[] ex, int percent)
                {

                }

                @Override
                public void OnProgress(int uri, IDownload ex, int percent)
                {

                }

                @Override
                public void OnGroupFail(int uri, IDownload[] args)
                {
                    synchronized (SyncItem.this)
                    {
                        download_state = false;
                        thread_finish = true;
                        SyncItem.this.notifyAll();
                    }
                }

                @Override
                public void OnFail(int uri, IDownload ex)
                {

                }
            });

            if(info == null)
            {
                return false;
            }
            // Fails if any item was not queued, since the group would then never finish.
            for(int subId : info.m_subIds)
            {
                if(subId == 0)
                {
                    return false;
                }
            }

            try
            {
                while(!thread_finish)
                {
                    wait();
                }
            }
            catch(Throwable ignored)
            {
            }

            return download_state;
        }
    }
}
