/*
 * A ThreadPoolExecutor that builds an Exception on the submitting thread and prints it if the task
 * later throws, so the log shows where the task was queued. execute and submit(Runnable) wrap the
 * task with that trace. The standard submit methods pass their FutureTask through execute, which
 * wraps again. A FutureTask stores its failure in the Future instead of throwing, so only the
 * inner wrapper of submit(Runnable) can print for submit tasks. The Callable submit and the submit
 * that takes a result get no inner wrapper.
 */
package com.elnenor.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TraceThreadPoolExecutor extends ThreadPoolExecutor
{
	public TraceThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}

	public Exception createCallerTrace()
	{
		// The stack is captured when this object is created, which is on the caller's thread
		// inside execute or submit.
		return new Exception("client error trace ");
	}

	@Override
	public boolean allowsCoreThreadTimeOut()
	{
		return super.allowsCoreThreadTimeOut();
	}

	@Override
	public void execute(Runnable command)
	{
		Runnable wrappedCommand = wrapWithTrace(command, createCallerTrace(), Thread.currentThread().getName());
		super.execute(wrappedCommand);
	}

	@NonNull
	@Override
	public Future<?> submit(Runnable command)
	{
		final Runnable key = wrapWithTrace(command, createCallerTrace(), Thread.currentThread().getName());
		return super.submit(key);
	}

	@Override
	public <T> Future<T> submit(Callable<T> callable)
	{
		return super.submit(callable);
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result)
	{
		return super.submit(task, result);
	}

	/**
	 * Only unchecked exceptions can escape a Runnable. Errors bypass this catch and print no
	 * trace. The exception is rethrown, so a worker or FutureTask still sees the failure.
	 */
	private Runnable wrapWithTrace(final Runnable command, final Exception clientTrace, final String clientThreadName)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					command.run();
				}
				catch(Exception e)
				{
					clientTrace.printStackTrace();
					throw e;
				}
			}
		};
	}
}
