package app.transition.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a progress value from a start point up to 1 over a duration on a looper, reporting each
 * frame (about 60 a second) and the end.
 */
public class TransitionTimer
{
	public interface TimerListener
	{
		void onTick(float progress);

		void onFinish();
	}

	private static final long FRAME_MS = 16;

	private final Handler handler;
	private TimerListener listener;
	private float startProgress;
	private long duration;
	private long startTime;
	private float progress;
	private boolean running;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			if(!running)
			{
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - startTime;
			progress = duration > 0 ? Math.min(1f, startProgress + (1f - startProgress) * elapsed / duration) : 1f;
			TimerListener l = listener;
			if(l != null)
			{
				l.onTick(progress);
			}
			if(progress >= 1f)
			{
				running = false;
				if(l != null)
				{
					l.onFinish();
				}
			}
			else
			{
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public TransitionTimer(Looper looper)
	{
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void setListener(TimerListener listener)
	{
		this.listener = listener;
	}

	/** Runs from progress to 1 in durationMs. */
	public void start(float progress, long durationMs)
	{
		handler.removeCallbacks(tick);
		startProgress = progress;
		this.progress = progress;
		duration = durationMs;
		startTime = SystemClock.uptimeMillis();
		running = true;
		handler.post(tick);
	}

	public void stop()
	{
		running = false;
		handler.removeCallbacks(tick);
	}

	public float getProgress()
	{
		return progress;
	}
}
