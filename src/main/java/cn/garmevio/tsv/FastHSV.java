/*
 * A horizontal scroll container for a single FastItemList, with the scrollbar hidden. Size and
 * scroll changes pass the visible width and scroll offset to the list's UpdateUI. ScrollToCenter
 * posts the centering, and if the first changed layout has not happened yet, onLayout performs it
 * instead. ClearAll detaches and releases the list, and SetShowCore calls it before adding a new
 * one.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * 横向滑动条控制类
 */
public class FastHSV extends HorizontalScrollView
{
	public FastItemList m_view;
	/**
	 * Set at the first changed layout and never reset. It gates the scroll in ScrollToCenter's
	 * posted task.
	 */
	protected boolean m_uiOk;//UI是否初始化完毕（初始化完毕不代表加入了图片资源等信息）
	protected boolean m_scrolling;//是否已经在移动了
	/**
	 * A pending center request, which onLayout fulfils if the posted task ran before layout.
	 */
	protected boolean m_toCenter;
	protected View.OnTouchListener m_lst;

	/**
	 * 滚动条的构造方法
	 * @param context
	 */
    public FastHSV(Context context)
    {
        super(context);
		m_uiOk = false;
		m_scrolling = false;
		m_toCenter = false;
		Init();
    }

	public FastHSV(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_uiOk = false;
		m_scrolling = false;
		m_toCenter = false;
		Init();
	}

	public FastHSV(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_uiOk = false;
		m_scrolling = false;
		m_toCenter = false;
		Init();
	}
	
	protected void Init()
	{
		//横向滚动条不可见
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 滑动条内容的添加
	 * @param view 支持添加FastItemList
	 */
	public void SetShowCore(FastItemList view)
	{
		// 做一个清除操作，防止内存泄漏
		ClearAll();

		m_view = view;
		//重新设置m_view的属性
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Wrap-content width lets the list be wider than the scroll view; it sits vertically
		// centered at the left edge.
		lp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		m_view.setLayoutParams(lp);

		addView(m_view);
	}

	/**
	 * 释放掉所有的占用内存
	 */
	public void ClearAll()
	{
		if(m_view != null)
		{
			removeView(m_view);

			// The view is removed first so it is no longer drawn, then the list's own ClearAll
			// releases its resources.
			m_view.ClearAll();
			m_view = null;
		}

		m_lst = null;
	}

	/**
	 * 将当前选中的设置到滑动条中心位置
	 * 此方法没有解决滑动条显示范围内长度较短导致的移动卡屏的问题
	 * @param smoothScroll 是否平滑移动
	 */
	public void ScrollToCenter(boolean smoothScroll)
	{
		m_toCenter = true;
		m_scrolling = true;
		// m_scrolling stays true until the posted task runs, so a layout in between does not start
		// a second scroll.
		post(new Runnable() {
			@Override
			public void run()
			{
				m_scrolling = false;
				if(m_uiOk)
				{
					m_toCenter = false;
					// If layout has not happened yet, m_toCenter stays true and onLayout scrolls
					// without animation.
					LaunchScrollToCenter(smoothScroll);
				}
			}
		});
	}

	/**
	 * 将当前选中的设置到滑动条中心位置
	 * 此方法没有解决滑动条显示范围内长度较短导致的移动卡屏的问题
	 * @param ignored_index 无用变量
	 * @param smoothScroll 是否平滑移动
	 * @deprecated 请使用{@link #ScrollToCenter(boolean)}
	 */
	@Deprecated
	public void ScrollToCenter(int ignored_index, boolean smoothScroll)
	{
		ScrollToCenter(smoothScroll);
	}

	protected void LaunchScrollToCenter(boolean smoothScroll)
	{
		if(m_view != null)
		{
			int scrollX;
			int cur_index = m_view.GetSelectIndex();
			if(cur_index >= 0)
			{
				int item_width = m_view.def_item_left + m_view.def_item_width + m_view.def_item_right;
				// Places the selected item in the middle of the padded width. For example, 100 px
				// items at index 5 in a 300 px view give 500 - (300 - 100) / 2 = 400, showing 400
				// to 700 with the item at 500 to 600.
				scrollX = cur_index * item_width - (getWidth() - getPaddingLeft() - getPaddingRight() - item_width) / 2;
				if (smoothScroll) smoothScrollTo(scrollX, 0);
				else scrollTo(scrollX, 0);
			}
			else
			{
				// With no selection, the view scrolls back to the start.
				scrollTo(0, 0);
			}
		}
	}


	/**
	 * 添加一个滑动框架的的分发监听<br/>
	 * 此方法不会覆盖dispatchTouchEvent，影响到原有的事件监听，一个辅助的监听方案
	 * @param lst 事件监听
	 */
	public void AddDispatchTouchListener(View.OnTouchListener lst)
	{
		m_lst = lst;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The listener's return value is ignored, and the event always continues to normal
		// dispatch.
		if(m_lst != null) m_lst.onTouch(this, ev);//在不影响原有事件分发的情况下执行监听
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Passes the new width with the current scroll offset so the list can update what it draws
		// for the visible range.
		if(m_view != null)
		{
			//当尺寸发生变化时进行提示此时内部子View的UI如何绘制
			m_view.UpdateUI(w, getScrollX());
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if(m_view != null)
		{
			m_view.UpdateUI(getWidth(), l);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Only a changed layout marks the UI ready and runs a pending center request.
		if(changed)
		{
			m_uiOk = true;
			if(m_toCenter && !m_scrolling)
			{
				m_toCenter = false;
				LaunchScrollToCenter(false);
			}
		}
	}
}
