/*
 * Downloads every URL of a Task in order on its own HandlerThread, writing each one to a
 * per-instance temp file and then renaming it to the matching path. PushTask posts the task. The
 * handler then reports a range for each part, progress, and a final complete or fail through the
 * CallbackHandler, which maps NetCore2 progress onto one 0 to 100 scale for the whole task.
 * ClearAll releases the net core and the thread; AutoQuit posts the same cleanup behind any queued
 * tasks.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;

public class ResourceDownloader
{
	protected NetCore2 m_net;
	protected String m_tempFileName;
	protected HandlerThread m_imageThread;
	protected Handler m_threadHandler;
	protected CallbackHandler m_cb;


//构造函数
//////////////////////////////////////////////////
	public ResourceDownloader(Context context, String cacheDir, CallbackHandler cb)
	{
		m_net = MakeNetCore(context);
		m_net.CONN_TIMEOUT = 40000;
		m_net.READ_TIMEOUT = 40000;

		m_cb = cb;

		// A null or empty cacheDir falls back to the external storage root, and a separator is
		// appended so the file name can be joined on.
		if(cacheDir == null || cacheDir.equals("")) cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!cacheDir.endsWith(File.separator)) cacheDir += File.separator;
		// The static counter is read and then incremented, so the first instance writes "1_<thread
		// id>.tmp" while the thread name below uses the incremented value.
		m_tempFileName = cacheDir + SOLE_FILE_NAME++ + "_" + Thread.currentThread().getId() + ".tmp";

		m_imageThread = new HandlerThread("cn_garmevio_ResourceDownloader" + SOLE_FILE_NAME);
		m_imageThread.start();
		m_threadHandler = new Handler(m_imageThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case TASK:
					{
						Task task = (Task)msg.obj;
						boolean succeed = false;
						// urls and paths must be non-null, non-empty and the same length;
						// otherwise succeed stays false and the task fails.
						if(task.m_urls != null && task.m_paths != null && task.m_urls.length > 0 && task.m_urls.length == task.m_paths.length)
						{
							NetCore2 netCore = GetNetCore();
							// GetNetCore is synchronized with ClearAll, so a cleared downloader
							// gets null here and the task fails.
							if(netCore != null)
							{
								NetCore2.NetMsg netmsg = null;
								// Each part gets an equal share of 100. With 4 URLs the range is
								// 25, so part 2 reports 50 to 75, and a NetCore2 progress of 40
								// within it maps to 50 + 25 * 40 / 100 = 60.
								float range = 100.0f / (float)task.m_urls.length;
								for(int i = 0; i < task.m_urls.length; i++)
								{
									if(m_cb != null) m_cb.SetRange(task, (int)(i * range), (int)((i + 1) * range));
									if(task.m_urls[i] == null || task.m_urls[i].equals(""))
									{
										// nothing to download: report this part as fully done
										if(m_cb != null)
										{
											Handler cb = m_cb;
											Message m = cb.obtainMessage();
											// Handled by the MSG_PROGRESS case of CallbackHandler. A value
											// of 100 moves progress to the end of this part's
											// range.
											m.what = NetCore2.MSG_PROGRESS;
											m.arg1 = 100;
											m_cb.sendMessage(m);
										}
										continue;
									}
									// Every part reuses the same temp file, which is renamed away
									// after each success.
									netmsg = netCore.HttpGet(task.m_urls[i], null, m_tempFileName, m_cb);
									if(netmsg != null && netmsg.m_stateCode == 200)
									{
										// The lock is static, so renames from all downloader
										// instances are serialized.
										synchronized(RENAME_FILE_LOCK)
										{
											if(!(new File(m_tempFileName)).renameTo(new File(task.m_paths[i])))
											{
												netmsg.m_stateCode = -1;
												succeed = false;
												break;
											}
											succeed = true;
										}
									}
									else
									{
										// Any non-200 result stops the remaining parts and the
										// task fails.
										break;
									}
								}
								// A task whose URLs are all empty leaves netmsg null and is
								// reported as failed. When only the final parts are empty, the
								// earlier 200 result and succeed stay in place, so the task
								// succeeds.
								if(task.m_urls.length > 0 && (netmsg == null || netmsg.m_stateCode != 200))
								{
									succeed = false;
								}
							}
						}
						if(succeed)
						{
							if(m_cb != null) m_cb.SendCompleteMsg(task);
						}
						else
						{
							if(m_cb != null) m_cb.SendFailMsg(task);
						}
					}
					break;
					case QUIT:
						ClearAll();
						break;
				}
			}
		};
	}

	/**
	 * Posting QUIT lets tasks already queued on the download thread run before ClearAll.
	 */
	public void AutoQuit(){
		if(m_threadHandler != null)
		{
			Message msg = m_threadHandler.obtainMessage();
			msg.what = QUIT;
			m_threadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Afterwards PushTask does nothing because m_threadHandler is null, and the m_cb checks send
	 * no further results.
	 */
	public synchronized void ClearAll()
	{
		if(m_net != null)
		{
			m_net.ClearAll();
			m_net = null;
		}
		if(m_imageThread != null)
		{
			m_imageThread.quit();
			m_imageThread = null;
		}
		m_threadHandler = null;
		m_cb = null;
	}

	protected synchronized NetCore2 GetNetCore()
	{
		return m_net;
	}

	protected NetCore2 MakeNetCore(Context context)
	{
		return new NetCore2();
	}


//公共函数
//////////////////////////////////////////////////
	public void PushTask(Task task)
	{
		if(m_threadHandler != null && task != null)
		{
			Message msg = m_threadHandler.obtainMessage();
			msg.what = TASK;
			msg.obj = task;
			m_threadHandler.sendMessage(msg);
		}
	}


//内部逻辑
//////////////////////////////////////////////////
	static protected final int TASK = 1;
	static protected final int QUIT = 2;


//内部类
//////////////////////////////////////////////////
	static public abstract class CallbackHandler extends Handler
	{
		protected static final int MSG_COMPLETE = 1 << 14;
		protected static final int MSG_FAIL = 1 << 15;
		protected static final int MSG_RANGE = 1 << 16;
		/**
		 * These hold the range most recently set. A part's progress messages reach this handler
		 * after its MSG_RANGE because they are handled in send order, so they map into the right
		 * range.
		 */
		protected int m_min;
		protected int m_max;
		protected Task m_task;

		public CallbackHandler(Looper looper)
		{
			super(looper);
		}

		abstract public void OnComplete(Task task);
		abstract public void OnFail(Task task);
		abstract public void OnProgress(Task task, int percent);

		public void SetRange(Task task, int min, int max)
		{
			Message msg = obtainMessage();
			msg.what = MSG_RANGE;
			msg.arg1 = min;
			msg.arg2 = max;
			msg.obj = task;
			sendMessage(msg);
		}

		public void SendCompleteMsg(Task task)
		{
			Message msg = obtainMessage();
			msg.what = MSG_COMPLETE;
			msg.obj = task;
			sendMessage(msg);
		}

		public void SendFailMsg(Task task)
		{
			Message msg = obtainMessage();
			msg.what = MSG_FAIL;
			msg.obj = task;
			sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MSG_RANGE:
				{
					m_min = msg.arg1;
					m_max = msg.arg2;
					m_task = (Task)msg.obj;
				}
				break;
				case MSG_COMPLETE:
					OnComplete((Task)msg.obj);
					// Clearing m_task drops any progress message that arrives after the result,
					// until the next range is set.
					m_task = null;
					break;
				case MSG_FAIL:
					OnFail((Task)msg.obj);
					m_task = null;
					break;
				case NetCore2.MSG_PROGRESS:
				{
					// progress of the current part, mapped into its range
					if(m_task != null) OnProgress(m_task, m_min + (m_max - m_min) * msg.arg1 / 100);
				}
				break;
			}
		}
	}

	static public class Task
	{
		public int m_uri;
		public IDownload m_ex;
		public String [] m_urls;
		public String [] m_paths;

		public Task()
		{
			m_uri = GetNewUri();
		}

		/**
		 * A counter shared by all tasks. It is incremented before being returned, so the first
		 * Task gets uri 2; DownloadTaskThread's cancel matches on this value.
		 */
		static public int SOLE_URI = 1;
		static public int GetNewUri()
		{
			SOLE_URI = SOLE_URI + 1;
			return SOLE_URI;
		}
	}


//声明变量
//////////////////////////////////////////////////
	public static int SOLE_FILE_NAME = 1;
	protected static final Object RENAME_FILE_LOCK = new Object();
}
