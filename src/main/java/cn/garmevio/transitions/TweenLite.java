/*
 * Keeps the state of one tween and computes its value on request instead of driving it. A clock
 * tween starts from Init's values; a motion tween takes its own start and end. Both then use
 * M1GetPos or M1IsFinish until finished. M2GetPos reuses Init's values and the same Ease without
 * the clock.
 */
package cn.garmevio.transitions;

import android.os.SystemClock;

/**
 * Tweens a value from begin to end, read by the caller on each frame.
 * M1: by the clock, either eased over a duration (Init + M1Start(type)) or decelerating from a
 * speed (M1Start(begin, end, delay, v, a)). M2: the eased values precomputed for a frame step.
 * An easing type is (curve | mode): curve = type & 0xF is the power of the curve (0 and 1
 * linear, 2 quadratic, 3 cubic...), mode 0x10 eases out, 0x100 eases in and out, 0 eases in.
 */
public class TweenLite
{
	public static final int EASE_OUT = 0x10;
	public static final int EASE_IN_OUT = 0x100;

	protected float m_begin;
	protected float m_end;
	protected long m_duration;

	protected int m_type;
	protected long m_startTime;
	/**
	 * Starting true means M1GetPos gives m_end until some M1Start runs.
	 */
	protected boolean m_finish = true;

	//decelerating motion
	protected boolean m_physics;
	protected float m_speed;
	protected float m_acceleration;

	public void Init(float begin, float end, long durationMs)
	{
		m_begin = begin;
		m_end = end;
		// Init only sets the values; M1Start(type) or M2GetPos must follow it.
		m_duration = Math.max(0, durationMs);
	}

	public void M1Start(int type)
	{
		m_type = type;
		m_physics = false;
		m_startTime = SystemClock.uptimeMillis();
		m_finish = false;
	}

	/**
	 * Moves from begin at speed v (units/s) with acceleration a (units/s², against v) until it
	 * stops or reaches end, after delay ms.
	 */
	public void M1Start(float begin, float end, long delay, float v, float a)
	{
		m_begin = begin;
		m_end = end;
		m_speed = v;
		m_acceleration = a;
		m_physics = true;
		m_startTime = SystemClock.uptimeMillis() + delay;
		m_finish = false;
	}

	public float M1GetPos()
	{
		if(m_finish)
		{
			return m_end;
		}
		long now = SystemClock.uptimeMillis();
		if(now < m_startTime)
		{
			return m_begin;
		}
		if(m_physics)
		{
			float t = (now - m_startTime) / 1000f;
			// The stop time is where the speed reaches zero. With begin 0, end 100, v 200 and a
			// -400, motion stops at 0.5 s at 200*0.5 - 400*0.25/2 = 50.
			float stop = m_acceleration != 0 ? Math.abs(m_speed / m_acceleration) : Float.MAX_VALUE;
			if(t >= stop)
			{
				t = stop;
				m_finish = true;
			}
			float pos = m_begin + m_speed * t + m_acceleration * t * t / 2f;
			// The test is true once pos reaches or passes end in the direction of travel. When
			// begin equals end, it finishes at once.
			if((m_end - m_begin) * (pos - m_end) >= 0)
			{
				pos = m_end;
				m_finish = true;
			}
			// On finishing, m_end becomes the stop position, so later calls, and a following
			// M1Start(type) without Init, use it.
			return m_finish ? (m_end = pos) : pos;
		}
		long t = now - m_startTime;
		// A duration of 0 finishes on the first call and never divides by zero.
		if(t >= m_duration)
		{
			m_finish = true;
			return m_end;
		}
		return Ease((float)t / m_duration);
	}

	public boolean M1IsFinish()
	{
		if(!m_finish)
		{
			M1GetPos();
		}
		return m_finish;
	}

	public void M1End()
	{
		m_finish = true;
	}

	/** @return the eased values every stepMs over the duration, the last one being end */
	public float[] M2GetPos(int type, int stepMs)
	{
		m_type = type;
		// Values are taken every stepMs and the last one is pinned to end. For example, duration
		// 100 with step 30 gives values at 30, 60 and 90, then end. A duration of 0 gives just
		// end.
		int n = stepMs > 0 ? Math.max(1, (int)Math.ceil((double)m_duration / stepMs)) : 1;
		float[] out = new float[n];
		for(int i = 0; i < n; i++)
		{
			out[i] = (i == n - 1) ? m_end : Ease((float)(i + 1) * stepMs / m_duration);
		}
		return out;
	}

	protected float Ease(float t)
	{
		// Curves 0 and 1 are both linear. If both mode bits are set, in-out wins.
		int power = Math.max(1, m_type & 0xF);
		float k;
		if((m_type & EASE_IN_OUT) != 0)
		{
			// The two halves meet at 0.5. For example, cubic in-out (0x103) at t 0.25 gives 0.5³/2
			// = 0.0625.
			k = t < 0.5f ? (float)Math.pow(2 * t, power) / 2f : 1 - (float)Math.pow(2 - 2 * t, power) / 2f;
		}
		else if((m_type & EASE_OUT) != 0)
		{
			k = 1 - (float)Math.pow(1 - t, power);
		}
		else
		{
			k = (float)Math.pow(t, power);
		}
		return m_begin + (m_end - m_begin) * k;
	}
}
