/*
 * Runnable that cuts the span between two millisecond offsets out of a source file into an output
 * file with VideoUtils.clipVideo. It posts start, finish or error to a TaskCallback on the main
 * thread. Construct it, set a listener, then run it, usually on a worker such as TaskExecutor.
 * Success needs both a true result and an existing output file; on any other outcome the output is
 * deleted before the error is posted.
 */
package app.media.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.FileUtils2;
import app.util.VideoUtils;

/**
 * 裁剪音频／视频的音频
 */
public class AudioClipTask implements Runnable
{
	private final String outputPath;
	private final long startMillis;
	private final long endMillis;
	private String sourcePath;
	private TaskCallback listener;
	private Handler handler;

	/**
	 * durationMillis is used as the end offset, and start must be strictly below it: a start of
	 * 2000 with an end of 2000 throws IllegalArgumentException. The context argument is not
	 * stored.
	 */
	public AudioClipTask(Context context, String source, String dest, long startMillis, long durationMillis)
	{
		if (startMillis >= durationMillis)
		{
			throw new IllegalArgumentException();
		}
		this.sourcePath = source;
		this.outputPath = dest;
		this.startMillis = startMillis;
		this.endMillis = durationMillis;
		this.handler = new Handler(Looper.getMainLooper());
	}

	private void notifyError()
	{
		FileUtils2.deleteRecursive(outputPath);
		// The listener is read when the posted runnable executes on the main thread, not at the
		// time of posting.
		handler.post(() ->
		{
			if (listener != null)
			{
				listener.onError("");
			}
		});
	}

	private void notifyFinish()
	{
		handler.post(() ->
		{
			if (listener != null)
			{
				listener.onFinish();
			}
		});
	}

	private void notifyStart()
	{
		handler.post(() ->
		{
			if (listener != null)
			{
				listener.onStart();
			}
		});
	}

	public void setListener(TaskCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		notifyStart();

		boolean result = VideoUtils.clipVideo(sourcePath, startMillis, endMillis, outputPath);
		if (result)
		{
			result = FileUtils2.fileExists(outputPath);
		}
		if (result)
		{
			notifyFinish();
		}
		else
		{
			notifyError();
		}
	}
}
