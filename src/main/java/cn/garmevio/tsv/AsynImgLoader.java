/*
 * Loads bitmaps on a background HandlerThread and keeps up to cache_size of them in a SparseArray
 * keyed by uri. When the cache is full, the entry with the smallest timestamp is evicted. PushImg
 * stamps a new Item, adds it to the ProcessQueue and sends one empty message to the worker. Each
 * worker message takes one item, builds its bitmap through ControlCallback.MakeBmp unless the uri
 * is already cached, caches it and posts it to the handler made with the loader, which calls
 * PopImg. The synchronized cache methods share one lock between callers and the worker, and
 * ClearAll stops the thread and recycles every cached bitmap.
 */
package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import cn.garmevio.tianutils.ProcessQueue;

/**
 * 异步图片加载类<br />
 * 因为自定义列表会用到位图，但位图又是比较消耗内存的，所以替换掉bmpmg会比较迅速卡住UI，所以此类涵盖异步加载、Bitmmap缓存、LRU替换等处理。
 * 包含一个缓存以及存图线程以及存图的相关方法。
 */
public class AsynImgLoader
{
	//**************************************************************
	//自定义异步加载器回调方法
	/**
	 * 加载器的回调，用于线程与UI线程的交互
	 */
	public interface ControlCallback
	{
		/**
		 * 生成位图的回调<br />
		 * 此方法是在异步加载线程执行
		 * @param item 异步加载项<br />
		 * @return 处理后的位图
		 */
		public Bitmap MakeBmp(Item item);

		/**
		 * 处理好位图后响应的回调<br />
		 * 此方法是在主UI线程中回调
		 * @param uri 异步加载项的唯一标识
		 */
		public void PopImg(int uri);
	}
	//**************************************************************
	protected ControlCallback m_cb;//回调实现类
	/**
	 * Cleared only by ClearAll. While false, PushImg queues nothing, and results already posted to
	 * the UI handler are dropped without calling PopImg.
	 */
	private boolean m_enabled;//是否继续回调
	protected Handler m_UIHandler; //主UI线程执行的handler
	protected Handler m_threadHandler;//异步加载线程中执行的handler
	protected HandlerThread m_imageThread;//异步加载线程
	/**
	 * Keyed by Item.m_uri, so a later item with the same uri replaces the earlier one.
	 */
	protected SparseArray<Item> m_imgCache;//Item缓存队列，主要用于bitmap的缓存
	protected int cache_size;//异步加载最大缓存数量
	protected ProcessQueue m_queue;//加载中的异步队列，将每个异步处理项放入此队列中，让线程循环读取
	/**
	 * Counter shared by PushImg and by GetImg with LRU on. Each use takes the current value and
	 * increments it, so a larger m_time means a more recent use.
	 */
	protected long my_time = 1;//更新异步加载项显示的时间，主要用于LRU

	private static final String THREAD_NAME = "cn_garmevio_AsynImgLoader";

	//**************************************************************
	/**
	 * 加载项的基本类包含<br/>
	 * m_uri:加载项的唯一标识，请确定add方法以及getBitmap方法中使用相同的uri<br/>
	 * m_time:更新时间，使用LRU时，决定删除bitmap的时间，一般在执行PushImg方法时更新<br/>
	 * m_res:用来生成bitmap的资源，请根据需求使用
	 */
	public static class Item
	{
		/**
		 * 创建加载项
		 * @param uri 加载项的唯一标识
		 * @param res 用来生成bitmap的资源
		 */
		public Item(int uri, Object res)
		{
			this.m_uri = uri;
			this.m_res = res;
		}

		/**
		 * 用来创建bitmap的资源
		 */
		public Object m_res;
		/**
		 * 异步加载项的唯一标识
		 */
		public int m_uri;
		/**
		 * 最后被异步加载的时间
		 */
		public long m_time;
		/**
		 * 缓存中的bitmap
		 */
		public Bitmap m_bmp;
	}
	//**************************************************************
	/**
	 * 构建一个加载器<br/>
	 * 此加载器通过内存动态调整来选取加载的缓存数量，目前仅仅考虑到内存32M与64M两个方案<br/>
	 * 加载器构建后，需要调用{@link #PushImg(int, Object)}方法，将需要立即加载的图片插入到加载队列中，线程会自动处理
	 * @param cb 加载器的回调实现类
	 * @see ClearAll
	 * @see PushImg
	 */
	public AsynImgLoader(ControlCallback cb)
	{
		m_cb = cb;
		m_enabled = true;

		//小于32M时设置为16个，32M及以上设置为24个，64M及以上设置为32个
		long max_mem = Runtime.getRuntime().maxMemory() / (1024 * 1024);//调用java方法获取最大可用内存大小
		// The heap limit in MB picks the cache size. For example, a 48 MB limit is below 64 but at
		// least 32, so the cache holds 24 entries.
		if(max_mem >= 64)
		{
			cache_size = 32;
		}
		else if(max_mem >= 32)
		{
			cache_size = 24;
		}
		else
		{
			cache_size = 16;
		}

		//Android的方法，高效缓存，初始化时尽量不要指定太大的内存
		m_imgCache = new SparseArray<Item>(cache_size);
		m_queue = new ProcessQueue();
		// Caps the pending-load queue at 10 items and leaves the cache size unchanged.
		SetQueueSize(10);

		//该handler是UI线程相关，通过handler的handlermessage调用异步加载线程的回调方法
		m_UIHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// This handler is created without a looper, so it runs on the thread that
				// constructed the loader, and that thread needs a looper. The m_enabled check
				// stops PopImg after ClearAll, even for messages sent before it.
				if(m_enabled)
				{
					Item item = (Item)msg.obj;
					if(item != null)
					{
						if(m_cb != null) m_cb.PopImg(item.m_uri);
					}
				}
			}
		};

		m_imageThread = new HandlerThread(THREAD_NAME);

		// The thread is started before getLooper is called below, because only a started thread
		// supplies a looper for the worker handler.
		m_imageThread.start();

		//处理异步加载的handler，做一次处理后就继续获取队列中的加载项
		m_threadHandler = new Handler(m_imageThread.getLooper())
		{

			@Override
			public void handleMessage(Message msg) {
				// Each message removes at most one queued item, which is why PushImg sends one
				// message per push. The message content itself is ignored.
				Item item = (Item) m_queue.GetItem();
				if(item != null) {
					// Passing false checks the cache without refreshing the entry's timestamp. On
					// a cache hit, MakeBmp is skipped and nothing is posted.
					if (null == GetImg(item.m_uri, false)) {
						//异步加载线程中创建bitmap
						ControlCallback cb = m_cb;
						// m_cb is read once into a local, so a ClearAll that nulls the field
						// mid-load cannot null it between this check and the MakeBmp call.
						if (cb != null) {
							Bitmap bmp = cb.MakeBmp(item);
							// A null bitmap leaves the item uncached and unreported, so a later
							// PushImg for the same uri tries again.
							if (bmp != null) {
								//生成bitmap后，将该bitmap放入缓存中，并将该item放入handler中处理
								item.m_bmp = bmp;
								AddImgToCache(item);
								Message m = m_UIHandler.obtainMessage();
								m.obj = item;
								m_UIHandler.sendMessage(m);
							}
						}
					}
				}
			}

		};
	}

	/**
	 * 释放掉所有的加载器中创建的内容<br/>
	 * 主要包括线程，加载器中的缓存
	 * @see ClearCache()
	 */
	public void ClearAll()
	{
		// The loader is disabled first, so callbacks already queued on the UI handler are ignored
		// before the thread and queue are torn down.
		m_enabled = false;

		m_imageThread.quit();
		m_queue.ClearAll();
		m_cb = null;

		ClearCache();
	}

	/**
	 * 清除缓存中所有的异步加载项<br/>
	 * 注意:此方法会对缓存中的Item中bitmap进行recycle，请注意好清除的时机
	 */
	protected synchronized void ClearCache()
	{
		if(m_imgCache != null)
		{
			int size = m_imgCache.size();
			// Every cached bitmap is recycled, so callers must not keep drawing bitmaps they got
			// earlier from GetImg.
			for(int i = 0; i < size; i++)
			{
				Item item = m_imgCache.valueAt(i);
				if(item != null && item.m_bmp != null)
				{
					item.m_bmp.recycle();
					item.m_bmp = null;
				}
			}
			m_imgCache.clear();
		}
	}

	/**
	 * 获取缓存中的位图<br/>
	 * 根据加载项的唯一标识，在加载器的缓存中获取bitmap
	 * @param uri 加载项的唯一标识
	 * @param open_lru 是否使用LRU算法<br/>
	 *                 使用LRU算法则会保存最后获取Bitmap的时间，添加加载项时检查需要删除的加载项<br/>
	 *                 不适用LRU算法则不保存时间，添加加载项时只删除加载时间最早的Item，同时在该Item缓存中非最早时有可能Bitmap被释放，需要需要重复创建
	 * @return 缓存中的位图
	 */
	public synchronized Bitmap GetImg(int uri, boolean open_lru)
	{
		Bitmap out = null;
		if(m_imgCache != null)
		{
			Item item = m_imgCache.get(uri);
			if(item != null)
			{
				// With open_lru, a hit takes a new timestamp, which protects the entry from the
				// next eviction. Without it, only the push time counts.
				if (open_lru) item.m_time = my_time++;
				out = item.m_bmp;
			}
		}

		return out;
	}

	/**
	 * 将加载项添加到该加载器的加载队列中<br/>
	 * 根据我们需要将加载项添加到加载队列中，此方法是立即处理，确定该uri的加载任务将会放在队列的最前的位置
	 * @param uri 加载项的唯一标识
	 * @param res 用来创建位图的任意数据
	 */
	public void PushImg(int uri, Object res)
	{
		if(m_enabled && m_queue != null)
		{
			//将res封装成Item
			Item item = new Item(uri, res);
			// The item is stamped at push time, and this value becomes its LRU time once it is
			// cached.
			item.m_time = my_time++;
			//执行排队操作
			m_queue.AddItem(item);

			//通知加载线程处理队列
			Message m = m_threadHandler.obtainMessage();
			m_threadHandler.sendMessage(m);
		}
	}

	/**
	 * 改变加载队列的大小(仅仅改变队列大小，不改变缓存)<br/>
	 * 注意:使用此方法时，应该确保队列内无元素，不然可能会造成异步加载项处理异常
	 * @param item_size 加载队列的大小
	 * @see ProcessQueue
	 */
	public void SetQueueSize(int item_size)
	{
		if(m_queue != null)
		{
			//执行队列方法，设置待加载队列的大小，防止预加载过多导致卡屏
			m_queue.SetQueueSize(item_size);
		}
	}

	/**
	 * 将异步加载的缓存中添加bitmap对象<br>
	 * 注意：此方法中有使用LRU算法
	 * @param item 需要添加到缓存中的加载项
	 */
	protected synchronized void AddImgToCache(Item item)
	{
		if(m_imgCache != null)
		{
			if(item != null)
			{
				// Eviction runs once the cache already holds cache_size entries. For example, with
				// all 16 slots full, the entry with the smallest m_time is removed and its bitmap
				// recycled before the new item is put in.
				int size = m_imgCache.size();
				//当缓存数量大于认定的缓存数，执行LRU算法
				if(size >= cache_size)
				{
					Item tmp = null;
					long min_time = Long.MAX_VALUE;
					int index = -1;
					for(int i = 0; i < size; i++)
					{
						tmp = m_imgCache.valueAt(i);
						// Null values are skipped. On a tie the first entry found is kept, which
						// is the one with the lowest uri, because SparseArray keeps keys in
						// ascending order.
						if(tmp != null && tmp.m_time < min_time)
						{
							index = i;
							min_time = tmp.m_time;
						}
					}

					if(index >= 0)
					{
						tmp = m_imgCache.valueAt(index);
						// The entry is removed by key rather than by position, and then its bitmap
						// is recycled.
						m_imgCache.remove(tmp.m_uri);
						if(tmp.m_bmp != null)
						{
							tmp.m_bmp.recycle();
							tmp.m_bmp = null;
						}
						tmp = null;
					}
				}
				m_imgCache.put(item.m_uri, item);
			}
		}
	}

}
