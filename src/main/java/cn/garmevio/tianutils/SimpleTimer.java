/*
 * Repeats a listener call on the main looper through one self-posting Runnable. m_running gates
 * every tick, Start posts the first tick, and Cancel removes the pending one.
 */
package cn.garmevio.tianutils;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener every interval ms on the main thread, count times (count <= 0: until cancelled). */
public class SimpleTimer
{
	public interface TimerEventListener
	{
		/** @param total the number of calls so far, this one included */
		void OnTimer(int total);
	}

	protected final Handler m_handler = new Handler(Looper.getMainLooper());
	protected final int m_interval;
	protected final int m_count;
	protected TimerEventListener m_listener;
	protected int m_total;
	protected boolean m_running;

	private final Runnable m_tick = new Runnable()
	{
		@Override
		public void run()
		{
			if(!m_running)
			{
				return;
			}
			// The next tick is posted, or running is cleared, before the listener runs. The
			// listener can therefore Cancel, or Start again after the last call. With count 3, the
			// totals 1, 2 and 3 arrive at one, two and three intervals.
			m_total++;
			if(m_count > 0 && m_total >= m_count)
			{
				m_running = false;
			}
			else
			{
				m_handler.postDelayed(this, m_interval);
			}
			if(m_listener != null)
			{
				m_listener.OnTimer(m_total);
			}
		}
	};

	public SimpleTimer(int interval, int count, TimerEventListener listener)
	{
		m_interval = interval;
		m_count = count;
		m_listener = listener;
	}

	public void Start()
	{
		if(!m_running)
		{
			m_running = true;
			// The first call comes one interval after Start, not at once. Start does nothing while
			// the timer runs. m_total is not reset, so counting resumes after a restart.
			m_handler.postDelayed(m_tick, m_interval);
		}
	}

	public void Cancel()
	{
		m_running = false;
		// Cancel can be called when the timer is not running.
		m_handler.removeCallbacks(m_tick);
	}
}
