/*
 * Decodes a list of video frames in parallel on a fixed-size thread pool and reports each one to a
 * listener. start submits one FrameTask per request, either in list order or reversed. Each task
 * calls frameCallback from a worker thread. The callback counts finished frames under a lock and
 * forwards the bitmap, with a flag that becomes true once the count reaches total. The expected
 * call order is construct, optionally setRequests, then start, then release.
 */
package app.frame;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameLoader
{
	// 解码线程数量
	private int threadCount;

	// 线程池
	private ExecutorService executor;

	// 解码请求
	private List<FrameRequest> requests;

	// 是否倒序解码，false：顺序解码
	private boolean reversed;

	// 解码任务回调
	private FrameTask.FrameCallback frameCallback = new FrameTask.FrameCallback() {
		@Override
		public void onFrameDecoded(FrameRequest request, Bitmap bm)
		{
			// The lock is on the class, so callbacks from every FrameLoader instance are
			// serialized. A null bitmap from a failed decode still counts as loaded.
			synchronized (FrameLoader.class)
			{
				loadedCount++;
				// With an empty request list, total is 0 and the flag never becomes true.
				if (loadedCount == total)
				{
					allLoaded = true;
				}
				FrameListener current = listener;
				if (current != null)
				{
					// 通知监听者
					 current.onFrameLoaded(request, bm, allLoaded);
				}
			}
		}
	};

	public interface FrameListener
	{
		void onFrameLoaded(FrameRequest request, Bitmap bm, boolean allLoaded);
	}

	private FrameListener listener;

	// 总共解码帧数量
	private int total;

	// 已解码数量
	private int loadedCount;

	// 是否所有帧已经解码
	private boolean allLoaded;

	public FrameLoader(int threadCount, List<FrameRequest> requests, FrameListener listener)
	{
		this.listener = listener;

		this.threadCount = threadCount;
		// The list is kept rather than copied, and setRequests clears and refills it, so it must
		// be mutable.
		this.requests = requests;
		this.total = requests.size();
	}

	// 提交任务
	private void submitTask(FrameRequest request)
	{
		FrameTask task = new FrameTask(request);
		task.setCallback(frameCallback);
		executor.execute(task);
	}

	public static class FrameRequest {
		public String path;
		public long timeMs;

		public int index;
		public int width;
		public int height;
		public int rotation;

		public FrameRequest() {
			new HashMap<>();
		}
	}

	public void setRequests(List<FrameRequest> requests)
	{
		this.requests.clear();
		this.requests.addAll(requests);
		this.total = this.requests.size();
		this.loadedCount = 0;
		this.allLoaded = false;
	}

	public void start(boolean reverse)
	{
		this.reversed = reverse;
		// shutdown lets tasks already queued on the old pool finish, and their callbacks still
		// count toward loadedCount. Only setRequests resets that count.
		if (this.executor != null && !this.executor.isShutdown())
		{
			this.executor.shutdown();
		}
		this.executor = Executors.newFixedThreadPool(threadCount);
		if (!reverse)
		{
			for (int i = 0; i < requests.size(); i++)
			{
				dispatch(requests.get(i));
			}
		}
		else
		{
			for (int i = requests.size() - 1; i >= 0; i--)
			{
				dispatch(requests.get(i));
			}
		}
	}

	private void dispatch(FrameRequest request)
	{
		if (!reversed)
		{
			submitTask(request);
		}
		else
		{
			submitTask(request);
		}
	}

	public void release()
	{
		if (!executor.isShutdown())
		{
			executor.shutdownNow();
		}
		frameCallback = null;
		listener = null;
	}
}
