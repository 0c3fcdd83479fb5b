/*
 * A horizontal scrolling row of text buttons, built from a list of uri/name pairs, where one item
 * at a time can be marked selected and the view can scroll that item to its center. SetData
 * rebuilds one TextView per item inside an inner horizontal LinearLayout and reports each item to
 * the callback as over or out. Clicks are mapped back to an index by searching m_views.
 * ScrollToCenter defers the scroll through post and the inner layout's onLayout, so centering
 * waits until item widths are known.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@Deprecated
public class SimpleBtnList extends HorizontalScrollView
{
	public int text_out_color = 0xff8c8c8c;
	public int text_over_color = 0xff32bea0;
	public float text_size = 12;
	public int def_item_left = 0;
	public int def_item_right = 0;

	public static interface Callback
	{
		public void OnOver(View v, int uri, int index);
		public void OnOut(View v, int uri, int index);
		public void OnClick(View v, int uri, int index);
	}
	public static class ItemInfo
	{
		public int m_uri;
		public String m_name;
		public ItemInfo(int uri, String name)
		{
			m_uri = uri;
			m_name = name;
		}
	}

	public SimpleBtnList(Context context)
	{
		super(context);
		Init(context);
	}

	public SimpleBtnList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public SimpleBtnList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init(context);
	}

	public void AddDispatchTouchListener(OnTouchListener lst)
	{
		m_lst = lst;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The listener sees every event first; its return value is ignored and normal dispatch
		// always continues.
		if(m_lst != null)m_lst.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	public void ClearAll()
	{
		if(m_views != null)
		{
			// After this the click listener finds no items, because it searches the now empty
			// m_views.
			m_views.clear();
		}
		m_datas = null;
		m_lst = null;
	}

	public void SetSelByIndex(int index)
	{
		CancelSel();
		if(m_views != null)
		{
			if(index >= 0 && index < m_views.size())
			{
				TextView text = (TextView)m_views.get(index);
				text.setTextColor(text_over_color);
				// m_cb is used without a null check, so SetData must already have set a callback.
				m_cb.OnOver(text, m_datas.get(index).m_uri, index);
				m_selIndex = index;
			}
		}
	}

	public void CancelSel()
	{
		if(m_views != null)
		{
			if(m_selIndex >= 0 && m_selIndex < m_views.size())
			{
				TextView text = (TextView)m_views.get(m_selIndex);
				text.setTextColor(text_out_color);
				m_cb.OnOut(text, m_datas.get(m_selIndex).m_uri, m_selIndex);
			}
			// Reset even when the old index was out of range, so -1 always means nothing is
			// selected afterwards.
			m_selIndex = -1;
		}
	}

	public void SetData(ArrayList<ItemInfo> datas, Callback cb)
	{
		//更新数据前先记录以前选中的uri，以便之后重新选中
		Integer old_sel = null;
		if(m_datas != null && m_selIndex >= 0 && m_selIndex < m_datas.size())
		{
			old_sel = m_datas.get(m_selIndex).m_uri;
		}

		m_cb = cb;
		m_selIndex = -1;
		// Old views go before new ones are added, so m_views indexes stay aligned with m_datas.
		m_fr.removeAllViews();
		m_views.clear();
		m_datas = datas;
		if(m_datas != null)
		{
			TextView text;
			ItemInfo tmp;
			for(int i = 0, len = m_datas.size(); i < len; i++)
			{
				tmp = m_datas.get(i);
				text = new TextView(getContext());
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
				text.setTextColor(text_out_color);
				text.setText(tmp.m_name);
				text.setGravity(Gravity.CENTER);
				m_views.add(text);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin = def_item_left;
				lp.rightMargin = def_item_right;
				text.setLayoutParams(lp);
				text.setOnClickListener(m_clickLst);
				m_fr.addView(text);

				// Matching is by uri, not position: if uri 7 was at index 2 and now sits at index
				// 0, m_selIndex becomes 0; with duplicate uris each match gets OnOver and the last
				// one is kept.
				if(old_sel != null && old_sel == tmp.m_uri)
				{
					m_selIndex = i;
					m_cb.OnOver(text, tmp.m_uri, i);
				}
				else
				{
					m_cb.OnOut(text, tmp.m_uri, i);
				}
			}
		}
	}

	public void ScrollToCenter(final boolean animate)
	{
		m_toCenter = true;
		// m_scrolling stops onLayout from scrolling before the posted runnable runs; if layout has
		// not happened yet, m_toCenter stays set and the first changed layout does a non-animated
		// scroll.
		m_scrolling = true;
		post(new Runnable() {
			@Override
			public void run() {
				m_scrolling = false;
				if(m_uiOk)
				{
					m_toCenter = false;
					LaunchScrollToCenter(animate);
				}
			}
		});
	}

	protected void Init(Context context)
	{
		this.setHorizontalScrollBarEnabled(false);
		m_fr = new LinearLayout(getContext())
		{
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom)
			{
				super.onLayout(changed, left, top, right, bottom);
				// Only a layout that changed bounds counts as the UI being ready, since item
				// widths are valid from then on.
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
		};
		m_fr.setOrientation(LinearLayout.HORIZONTAL);
		m_fr.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		m_fr.setLayoutParams(lp);
		this.addView(m_fr);
	}

	protected void LaunchScrollToCenter(boolean animate)
	{
		if(m_selIndex >= 0 && m_selIndex < m_views.size())
		{
			int left = 0;
			for(int i = 0; i < m_selIndex; i++)
			{
				// Sums the full slot widths, margins included, of the items before the selection;
				// margins 10 and 10 with widths 60 and 80 give left = 180.
				left += def_item_left + def_item_right + m_views.get(i).getWidth();
			}

			// Free space beside the selected slot, halved: viewport 400 with no padding and a
			// 100-wide item gives (400 - 120) / 2 = 140, so the scroll is 180 - 140 = 40 and the
			// slot's center lands at the viewport's center.
			int x = getWidth() - this.getPaddingLeft() - this.getPaddingRight() - (def_item_left + def_item_right + m_views.get(m_selIndex).getWidth());
			x /= 2;
			x = left - x;

			if(animate)
			{
				smoothScrollTo(x, 0);
			}
			else
			{
				scrollTo(x, 0);
			}
		}
		else
		{
			// With no selection the row returns to its start.
			scrollTo(0, 0);
		}
	}

	protected boolean m_uiOk = false;//当前UI已经构建完成，布局完成
	protected boolean m_scrolling = false;//当前正在执行滚动函数
	protected boolean m_toCenter = false;//等待滑动到中心
	/**
	 * Holds the item views in the same order as m_datas, so one index serves both lists.
	 */
	public ArrayList<View> m_views = new ArrayList<View>();
	public ArrayList<ItemInfo> m_datas;
	/**
	 * -1 means no item is selected.
	 */
	protected int m_selIndex = -1;
	protected LinearLayout m_fr;
	protected Callback m_cb;
	protected OnTouchListener m_lst;

	protected OnClickListener m_clickLst = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(m_views != null)
			{
				// Finds the clicked view by identity; its position is the index passed to OnClick.
				for(int i = 0, len = m_views.size(); i < len; i++)
				{
					if(m_views.get(i) == v)
					{
						if(m_cb != null)
						{
							m_cb.OnClick(v, m_datas.get(i).m_uri, i);
						}
						break;
					}
				}
			}
		}
	};
}
