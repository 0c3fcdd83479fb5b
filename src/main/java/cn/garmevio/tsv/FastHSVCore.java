/*
 * A horizontal strip view that lays its items out as equal-width slots in one row and draws only
 * the slots inside a visible window set by UpdateUI. onMeasure sizes the view to the full row
 * width (item count times slot width), while onDraw uses m_showW and m_showOffsetX to pick the
 * first and last visible slot, then translates the canvas for each before calling the DrawItem
 * hook. Touches pass through OnDown, OnMove and OnUp, which map the x coordinate to a slot index
 * and call the OnItemDown, OnItemUp and OnItemClick hooks that subclasses override.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FastHSVCore extends View
{
	public static class ItemInfo
	{
		public static final int URI_NONE = -16;
		public int m_uri = URI_NONE;
	}

	public FastHSVCore(Context context)
	{
		super(context);
		Init();
	}

	public FastHSVCore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public FastHSVCore(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	/********************** 重写区**********************/
	protected void OnItemClick(int index)
	{

	}
	protected void OnItemUp(int index)
	{

	}
	protected void OnItemDown(int index)
	{

	}
	protected void DrawItem(Canvas c, int index, ItemInfo item)
	{

	}


	/********************** 公有方法区**********************/
	//清除所有资源，在退出界面时调用
	public void ClearAll()
	{
		m_drawable = false;
		m_showOffsetX = 0;
		m_infoList.clear();
		requestLayout();
	}

	//设置数据源
	public void SetData(ArrayList<?> resList)
	{
		m_infoList.clear();
		if(resList != null)
		{
			for(int i = 0, n = resList.size(); i < n; i++)
			{
				// Each element is cast to ItemInfo, so an element of any other type throws
				// ClassCastException here.
				m_infoList.add((FastHSVCore.ItemInfo)resList.get(i));
			}
		}
		requestLayout();
	}

	//更新显示
	public void UpdateUI(int showW, int showOffsetX)
	{
		m_showW = showW;
		m_showOffsetX = showOffsetX;
		invalidate();
	}


	/********************** 内部方法区**********************/
	protected int GetTouchIndex(int x)
	{
		int ret = -1;
		if(m_infoList != null)
		{
			// The slot width includes both margins; with left 5, width 80 and right 5 a slot is
			// 90, so x = 200 maps to index 2. Integer division truncates toward zero, so x from
			// -89 to -1 also maps to slot 0.
			int itemW = def_item_left + def_item_width + def_item_right;
			int num = m_infoList.size();

			if(itemW > 0 && num > 0)
			{
				x /= itemW;
				if(x >= 0 && x < num)
				{
					ret = x;
				}
			}
		}
		return ret;
	}
	protected int GetShowNum(int w, int itemW)
	{
		int ret = 0;

		if(itemW > 0)
		{
			// One extra slot is counted so that a window starting partway into a slot still covers
			// the partial slot at each edge; w = 400 and itemW = 90 gives ceil(490 / 90) = 6.
			ret = (int)Math.ceil((float)(w + itemW)/itemW);
		}
		return ret;
	}
	@Override
	protected void onDraw(Canvas c)
	{
		if(m_drawable)
		{
			int itemW = def_item_left + def_item_width + def_item_right;
			int num = m_infoList.size();
			if(itemW > 0 && m_infoList != null && num > 0)
			{
				int showNum = GetShowNum(m_showW, itemW);
				// The first visible slot comes from the scroll offset and is clamped into the
				// list, so an offset past the end still draws the last item.
				int start = m_showOffsetX / itemW;

				//调整开始索引
				if(start < 0) start = 0;
				else if(start >= num) start = num - 1;

				//调整结束索引
				int end = (start + showNum - 1);
				if(end >= num) end = num - 1;

				//绘制
				int draw_num = end - start + 1;
				if(draw_num > 0)
				{
					// x starts at the absolute position of the first visible slot, so items are
					// drawn where they sit in the full-width view rather than relative to the
					// window.
					int x = (start * itemW);
					for(int i = start; i <= end; i++)
					{
						ItemInfo item = m_infoList.get(i);

						// Saving and restoring around each item keeps the translation from piling
						// up across iterations and from leaking into later drawing.
						c.save();
						c.translate(def_item_left + x, 0);
						DrawItem(c, i, item);
						c.restore();

						x += itemW;
					}
				}
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored; the size comes only from item count, slot width and
		// def_item_height.
		int width = m_infoList.size() * (def_item_left + def_item_width + def_item_right);
		int height = def_item_height;
		setMeasuredDimension(width, height);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				OnDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				OnMove(ev);
				break;
			case MotionEvent.ACTION_UP:
				OnUp(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				// Clearing the click flag first means a cancelled gesture still fires OnItemUp but
				// never OnItemClick.
				m_isClick = false;
				OnUp(ev);
				break;
		}

		// Always returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
	protected void Init()
	{
		m_drawable = true;
	}
	protected void OnDown(MotionEvent ev)
	{
		m_isTouch = true;
		// A down event with more than one pointer disables click detection for this gesture.
		if(ev.getPointerCount() == 1)
		{
			m_isClick = true;
		}
		else
		{
			m_isClick = false;
		}

		if(m_isClick)
		{
			down_x = ev.getX();
			down_y = ev.getY();
			down_index = GetTouchIndex((int)down_x);
			if(down_index >= 0)
			{
				OnItemDown(down_index);
			}
		}
	}
	protected void OnMove(MotionEvent ev)
	{
		if(m_isClick)
		{
			float area_x = down_x - ev.getX();
			float area_y = down_y - ev.getY();

			// Vertical tolerance is twice the horizontal one: with def_move_size 10, moving more
			// than 10 px sideways or 20 px vertically cancels the click.
			if(Math.abs(area_x) > def_move_size || Math.abs(area_y) > (def_move_size<<1))
				m_isClick = false;
		}
	}
	protected void OnUp(MotionEvent ev)
	{
		if(ev.getPointerCount() == 1) m_isTouch = false;
		if(down_index >= 0)
		{
			OnItemUp(down_index);

			if(m_isClick)
			{
				int index = GetTouchIndex((int)ev.getX());

				// A click fires only when the finger lifts over the same slot it went down on.
				if(down_index == index)
				{
					OnItemClick(down_index);
				}

				m_isClick = false;
			}

			// Resetting to -1 keeps a later UP with no matching DOWN from firing any hook.
			down_index = -1;
		}
	}


	/********************** 变量区**********************/
	protected ArrayList<ItemInfo> m_infoList = new ArrayList<ItemInfo>();
	public int def_item_width = 0;
	public int def_item_height = 0;
	public int def_item_left = 0;
	public int def_item_right = 0;
	public int def_move_size = 0;

	protected int m_showW = 0;
	protected int m_showOffsetX = 0;
	protected boolean m_isTouch = false;
	protected boolean m_isClick = false;
	/**
	 * Set true by Init and false by ClearAll; onDraw draws nothing while it is false.
	 */
	protected boolean m_drawable = false;
	protected float down_x = 0;
	protected float down_y = 0;
	protected int down_index = -1;
}
