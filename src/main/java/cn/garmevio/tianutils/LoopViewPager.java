/*
 * Shows a horizontally paging banner that can wrap around endlessly and advance itself on a timer.
 * LoopPagerAdapter repeats the item list many times and maps each pager position back to a real
 * index, which click callbacks and the single page-change listener receive. TurningTask reposts
 * itself on the view's message queue to scroll right every m_autoTurningTime milliseconds.
 * dispatchTouchEvent pauses that loop while a finger is down and resumes it on release. ClearAll
 * releases the task; InitRunnable must be called afterwards before auto-turning can start again.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

//定时轮播图
public class LoopViewPager<DATA_TYPE extends LoopViewPager.ItemCreator> extends ViewPager
{
	/**
	 * Horizontal distance in pixels between finger-down and finger-up below which a touch counts
	 * as a page click rather than a drag.
	 */
	protected static final int CLICK_SENS = 5;
	protected int m_autoTurningTime;
	protected OnPageClickListener m_pageClickListener;
	protected TurningTask m_turningTask;
	/**
	 * Set by StartTurning and cleared by StopTurning; dispatchTouchEvent resumes the timer on
	 * release only when this is true.
	 */
	protected boolean m_canTurn;
	protected LoopPagerAdapter<DATA_TYPE> m_adapter;
	/**
	 * When false, touches are neither intercepted nor consumed, and StartTurning does not start
	 * the timer.
	 */
	protected boolean m_uiEnabled;//是否可以交互
	protected ViewPager.OnPageChangeListener m_pageChangeListener;
	/**
	 * Registered once on the superclass in Init; it converts raw pager positions to real indices
	 * before forwarding them to m_pageChangeListener.
	 */
	protected ViewPager.OnPageChangeListener m_proxyPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		// Remembers the last real index reported so a jump between copies of the same item is not
		// reported twice.
		private int lastPosition = -1;

		@Override
		public void onPageScrollStateChanged(int state)
		{
			ViewPager.OnPageChangeListener listener = m_pageChangeListener;
			if(listener != null)
			{
				listener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			ViewPager.OnPageChangeListener listener = m_pageChangeListener;
			if(listener != null)
			{
				LoopPagerAdapter<DATA_TYPE> adapter = m_adapter;
				if(adapter != null)
				{
					position = adapter.toRealPosition(position);
				}
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			if(m_adapter != null)
			{
				position = m_adapter.toRealPosition(position);
			}
			// For example, with 4 items, finishUpdate jumping from position 0 to 4 gives real
			// index 0 both times, so no second callback fires.
			if(lastPosition != position)
			{
				lastPosition = position;
				ViewPager.OnPageChangeListener listener = m_pageChangeListener;
				if(listener != null)
				{
					listener.onPageSelected(position);
				}
			}
		}
	};
	protected boolean m_canLoop;
	protected boolean m_click;
	protected float m_oldX;

	public interface ItemCreator
	{
		/**
		 * bind is a recycled view from an earlier destroyed page, or null when the cache is empty.
		 */
		View CreateView(Context context, View bind, int realIndex);

		void DestroyView(View view, int realIndex);

		int GetViewPosition(View view);
	}

	public interface OnPageClickListener
	{
		void onPageClick(int position);
	}

	public LoopViewPager(Context context)
	{
		super(context);
		Init();
	}

	public LoopViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public void ClearAll()
	{
		m_uiEnabled = false;
		m_canTurn = false;
		if(m_turningTask != null)
		{
			m_turningTask.ClearAll();
			m_turningTask = null;
		}
		SetPageData(null);
	}

	public void ClearRunnable()
	{
		if(m_turningTask != null)
		{
			m_turningTask.ClearAll();
			m_turningTask = null;
		}
	}

	//获取当前view
	public View GetPrimaryView()
	{
		// Returns null when no child is tagged with an item whose reported position matches the
		// current real index.
		View view = null;
		int index = 0;
		if(m_adapter != null)
		{
			index = m_adapter.getCurrentItemRealIndex();
		}
		int count = getChildCount();
		for(int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			Object item = child.getTag();
			if(item instanceof ItemCreator)
			{
				ItemCreator creator = (ItemCreator)item;
				if(creator.GetViewPosition(child) == index)
				{
					view = child;
					break;
				}
			}
		}
		return view;
	}

	protected void Init()
	{
		m_uiEnabled = true;
		m_canLoop = true;
		InitViewPagerScroll(this);
		// Calls super directly because the overridden addOnPageChangeListener only stores the
		// caller's single listener.
		super.addOnPageChangeListener(m_proxyPageChangeListener);
		m_turningTask = new TurningTask(this);
	}

	public void InitRunnable()
	{
		m_uiEnabled = true;
		// Restores auto-turning ability after ClearAll or ClearRunnable have released the previous
		// task.
		m_turningTask = new TurningTask(this);
	}

	protected static class TurningTask implements Runnable
	{
		protected boolean m_turning;
		public LoopViewPager m_viewpager;

		public TurningTask(LoopViewPager viewPager)
		{
			this.m_viewpager = viewPager;
		}

		public void ClearAll()
		{
			StopTurning();
			// Dropping the reference makes any run already queued do nothing.
			this.m_viewpager = null;
		}

		public void StartTurning()
		{
			m_turning = true;
			Turning();
		}

		public void StopTurning()
		{
			m_turning = false;
			if(m_viewpager != null)
			{
				m_viewpager.removeCallbacks(this);
			}
		}

		protected void Turning()
		{
			if(m_viewpager != null)
			{
				// The delay is read on every repost, so SetTurningTime takes effect from the next
				// page.
				m_viewpager.postDelayed(this, m_viewpager.m_autoTurningTime);
			}
		}

		@Override
		public void run()
		{
			if(m_viewpager != null)
			{
				// Scrolling right from the last looping position triggers finishUpdate's jump, so
				// turning can continue.
				m_viewpager.arrowScroll(View.FOCUS_RIGHT);
				if(m_turning)
				{
					Turning();
				}
			}
		}
	}

	//初始化滚动间隔时间
	@SuppressWarnings("JavaReflectionMemberAccess")
	protected void InitViewPagerScroll(ViewPager viewPager)
	{
		try
		{
			Field mScroller;
			// Replaces the pager's private scroller with a ViewPagerScroller; if the field is
			// missing or inaccessible the error is printed and the default scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public boolean IsCanLoop()
	{
		return m_canLoop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(m_uiEnabled)
		{
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(m_uiEnabled)
		{
			if(m_pageClickListener != null && m_adapter != null)
			{
				// A second finger cancels any pending click.
				if(ev.getPointerCount() != 1)
				{
					m_click = false;
				}
				else
				{
					switch(ev.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							m_click = true;
							m_oldX = ev.getX();
							break;
						}
						case MotionEvent.ACTION_MOVE:
						{
							if(m_click)
							{
								float dis = Math.abs(m_oldX - ev.getX());
								if(dis > CLICK_SENS)
								{
									m_click = false;
									return super.onTouchEvent(ev);
								}
							}
							break;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
						{
							break;
						}
						case MotionEvent.ACTION_UP:
						{
							if(m_click)
							{
								float dis = Math.abs(m_oldX - ev.getX());
								if(dis < CLICK_SENS)
								{
									// Reports the real index, so 9 with 4 items is reported as 1.
									m_pageClickListener.onPageClick(m_adapter.getCurrentItemRealIndex());
								}
							}
							break;
						}
					}
				}
			}
			return super.onTouchEvent(ev);
		}
		return false;
	}

	//设置是否无限循环
	public void SetCanLoop(boolean canLoop)
	{
		this.m_canLoop = canLoop;
		if(!m_canLoop)
		{
			// Moves to the real index before the page count shrinks, so the current item stays in
			// view.
			int index = 0;
			if(m_adapter != null)
			{
				index = m_adapter.getCurrentItemRealIndex();
			}
			setCurrentItem(index, false);
		}
		if(m_adapter != null)
		{
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page for the new
			// count.
			m_adapter.notifyDataSetChanged();
		}
	}

	public void setOnPageClickListener(OnPageClickListener listener)
	{
		this.m_pageClickListener = listener;
	}

	//设置数据源
	public void SetPageData(ArrayList<DATA_TYPE> datas)
	{
		if(m_adapter == null)
		{
			m_adapter = new LoopPagerAdapter<DATA_TYPE>();
			setAdapter(m_adapter);
		}
		m_adapter.SetData(datas);
	}

	//设置轮播时间
	public void SetTurningTime(int turningTime)
	{
		this.m_autoTurningTime = turningTime;
	}

	//开始无线轮播
	public void StartTurning(int turningTime)
	{
		m_canTurn = true;
		this.m_autoTurningTime = turningTime;
		if(m_turningTask != null && m_uiEnabled)
		{
			m_turningTask.StopTurning();
			m_turningTask.StartTurning();
		}
	}

	//停止滚动显示下一页面
	public void StopTurning()
	{
		m_canTurn = false;
		if(m_turningTask != null)
		{
			m_turningTask.StopTurning();
		}
	}

	@Override
	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		// Only one listener is kept; adding another replaces it.
		m_pageChangeListener = listener;
	}

	@Override
	public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		// Clears the stored listener whatever argument is given.
		m_pageChangeListener = null;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		m_pageChangeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(m_uiEnabled)
		{
			switch(ev.getAction())
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				{
					// Resumes the timer after a touch; the turning task starts a fresh delay
					// instead of firing at once.
					if(m_canTurn)
					{
						if(m_turningTask != null)
						{
							m_turningTask.StartTurning();
						}
					}
					break;
				}
				case MotionEvent.ACTION_DOWN:
				{
					if(m_canTurn)
					{
						if(m_turningTask != null)
						{
							m_turningTask.StopTurning();
						}
					}
					break;
				}
				default:
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	//适配器
	public class LoopPagerAdapter<DATA_TYPE2 extends ItemCreator> extends PagerAdapter
	{
		/**
		 * Number of copies of the list shown when looping; with 4 items the pager has 1200
		 * positions.
		 */
		protected static final int MULTIPLE_COUNT = 300;
		protected ArrayList<DATA_TYPE2> m_data;
		protected ArrayList<View> m_caches;

		public LoopPagerAdapter()
		{
			m_data = new ArrayList<DATA_TYPE2>();
			m_caches = new ArrayList<View>();
		}

		public void SetData(ArrayList<DATA_TYPE2> datas)
		{
			// Copies into the adapter's own list; null or empty input leaves no pages.
			if(datas != null && datas.size() > 0)
			{
				m_data.clear();
				m_data.addAll(datas);
			}
			else
			{
				m_data.clear();
			}
			this.notifyDataSetChanged();
			int index = this.getFirstItemIndex();
			// Jumps without animation to the first index, which is 4 for 4 items when looping,
			// leaving a full copy to the left.
			LoopViewPager.this.setCurrentItem(index, false);
		}

		@Override
		public int getCount()
		{
			int c = 0;
			if(m_canLoop)
			{
				c = getRealCount() * MULTIPLE_COUNT;
			}
			else
			{
				c = getRealCount();
			}
			return c;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if(object instanceof View)
			{
				View view = (View)object;
				container.removeView(view);
				Object tag = view.getTag();
				if(tag instanceof ItemCreator)
				{
					((ItemCreator)tag).DestroyView(view, toRealPosition(position));
				}
				view.setTag(null);
				// The emptied view is kept and handed to the next instantiateItem as bind.
				m_caches.add(view);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View bind = null;
			if(m_caches.size() > 0)
			{
				// Takes the oldest cached view.
				bind = m_caches.remove(0);
			}
			position = toRealPosition(position);
			DATA_TYPE2 item = m_data.get(position);
			View view = item.CreateView(container.getContext(), bind, position);
			// The item tag lets destroyItem and GetPrimaryView find the creator again.
			view.setTag(item);
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Forces every page to be destroyed and recreated on each notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			// Keeps the user away from either end of the repeated range by jumping to an
			// equivalent position without animation.
			int pos = LoopViewPager.this.getCurrentItem();
			if(pos == 0)
			{
				// With 4 looping items, position 0 jumps to 4; when empty, the index becomes 0.
				int index = getFirstItemIndex();
				try
				{
					if(index < 0)
					{
						index = 0;
					}
					LoopViewPager.this.setCurrentItem(index, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			else if(pos == getCount() - 1)
			{
				// With 4 looping items, position 1199 jumps to 3, which shows the same real item.
				int index = getLastItemIndex();
				try
				{
					if(index < 0)
					{
						index = 0;
					}
					LoopViewPager.this.setCurrentItem(index, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}

		public int getFirstItemIndex()
		{
			// Starts at the second copy when looping, so swiping left works at once.
			return LoopViewPager.this.m_canLoop ? getRealCount() : 0;
		}

		public int getLastItemIndex()
		{
			return getRealCount() - 1;
		}

		public int getRealCount()
		{
			return m_data == null ? 0 : m_data.size();
		}

		public int toRealPosition(int logicPosition)
		{
			int realCount = getRealCount();
			// Wraps by modulo, e.g. position 9 with 4 items gives 1; returns 0 when there are no
			// items.
			return realCount > 0 ? logicPosition % realCount : 0;
		}

		public int getCurrentItemRealIndex()
		{
			int index = LoopViewPager.this.getCurrentItem();
			return toRealPosition(index);
		}
	}
}
