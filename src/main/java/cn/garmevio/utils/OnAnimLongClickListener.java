/*
 * Adds long-press detection to the click-animation listener. A press schedules a Handler task, and
 * release, cancel and the start of the click animation remove it. If the task fires while the
 * press is still down and long clicks are allowed, a true result from the subclass's onLongClick
 * ends the press at once. The following release then skips normal click handling.
 */
package cn.garmevio.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

// 长点击事件监听。继承自OnAnimationClickListener
public abstract class OnAnimLongClickListener extends OnAnimationClickListener
{
	// 是否是长点击
	protected boolean ss_isLongClick = false;
	// 长点击时间间隔。
	protected int ss_longClickDuration = 500;
	// 是否可以长点击
	protected boolean ss_longClickable = true;
	// 长点击事件执行操作。
	protected Runnable ss_LongRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (ss_isDown && ss_longClickable)
			{
				// Only a true result turns the press into a long click; false leaves it down, so
				// the later release still goes through normal click handling.
				if (onLongClick(ss_view))
				{
					ss_isLongClick = true;
					ss_view.setPressed(false);
					ss_isDown = false;
					// The release runs now rather than on finger up, because pressed state and
					// ss_isDown were just cleared.
					onRelease(ss_view);
				}
			}
		}
	};
	// 处理者
	protected Handler ss_handler = new Handler();

	// 取消
	@Override
	protected void OnCancel(MotionEvent event)
	{
		ss_handler.removeCallbacks(ss_LongRunnable);
		super.OnCancel(event);
	}

	// 按下
	@Override
	protected void OnDown(MotionEvent event)
	{
		ss_handler.removeCallbacks(ss_LongRunnable);
		// Reset so a long click on an earlier press cannot suppress this one.
		ss_isLongClick = false;
		super.OnDown(event);
		// 设置长点击延迟时间,比触摸时间短，就使用触摸时间，否则使用长点击时间。
		int delay = ss_longClickDuration <= ss_touchDuration ? ss_touchDuration : ss_longClickDuration;
		ss_handler.postDelayed(ss_LongRunnable, delay);
	}

	// 松手
	@Override
	protected void OnUp(MotionEvent event)
	{
		ss_handler.removeCallbacks(ss_LongRunnable);
		// After a long click the release already ran inside the runnable, so it is not repeated.
		if (!ss_isLongClick)
		{
			super.OnUp(event);
		}
	}

	// 获得是否可以长点击
	public boolean isLongClickable()
	{
		return this.ss_longClickable;
	}

	// 不是点击，就直接返回。 触摸调用
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A new down always passes through so OnDown can clear the long-click flag; other events
		// after a long click return false.
		if(event.getAction() == MotionEvent.ACTION_DOWN || ss_isLongClick == false)
		{
			return super.onTouch(v, event);
		}
		return false;
	}

	// 长点击
	protected abstract boolean onLongClick(View v);

	// 设置长点击间隔时间。
	public void setLongClickDuration(int duration)
	{
		ss_longClickDuration = duration;
	}

	// 设置是否可以被长点击。
	public void setLongClickable(boolean isLongClickable)
	{
		ss_longClickable = isLongClickable;
	}

	// 开始点击动画
	@Override
	protected void startClickAnimation(View view)
	{
		ss_handler.removeCallbacks(ss_LongRunnable);
		super.startClickAnimation(view);
	}
}
