/*
 * Lazily created singleton that wraps a fixed pool of three threads for media tasks. submit
 * ignores null tasks.
 */
package app.media.process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池
 */
public class TaskExecutor
{
	private ExecutorService executor;
	private static volatile TaskExecutor instance;

	private TaskExecutor()
	{
		executor = Executors.newFixedThreadPool(3);
	}

	public static TaskExecutor getInstance()
	{
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads.
		if (instance == null)
		{
			synchronized (TaskExecutor.class)
			{
				if (instance == null)
				{
					instance = new TaskExecutor();
				}
			}
		}
		return instance;
	}

	public void submit(Runnable task)
	{
		if (task != null)
		{
			executor.execute(task);
		}
	}

	public void shutdown()
	{
		if (executor != null)
		{
			executor.shutdown();
			executor = null;
		}
		// Clearing the instance lets the next getInstance call create a fresh pool.
		instance = null;
	}
}
