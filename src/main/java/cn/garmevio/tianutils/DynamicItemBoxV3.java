/*
 * Shows a paged grid of downloadable items. The first cell is always a "download more" entry, and
 * every cell can show a state icon. UpdateData puts that entry in front of the caller's list and
 * stores the result in m_resArr. The adapter then fills each page with a slice of m_resArr,
 * reusing idle cached pages before building new ones. The page whose slice starts at 0 also gets a
 * badge showing m_num, which is set through SetCanDownloadNum. Set the def_ fields before
 * InitData, because it reads the badge background to offset the page.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class DynamicItemBoxV3 extends ItemBoxV3
{
	/**
	 * Resource ids and pixel geometry are read when items and pages are built. A def_state width
	 * or height of 0 or less makes items use the background rect instead.
	 */
	public int def_wait_res = 0;
	public int def_loading_res = 0;
	public int def_ready_res = 0;
	public int def_download_res = 0;
	public int def_num_bk_res = 0;
	public float def_num_text_size = 0;
	public int def_num_left = 0;
	public int def_num_top = 0;
	public int def_num_right = 0;
	public int def_num_bottom = 0;
	public int def_num_x_offset = 0;
	public int def_num_y_offset = 0;
	public int def_state_x = 0;
	public int def_state_y = 0;
	public int def_state_w = 0;
	public int def_state_h = 0;

	/**
	 * Number shown in the badge. It is written into the badge text whenever the first page is
	 * filled.
	 */
	protected int m_num = 0;

	public DynamicItemBoxV3(Context context, int wCount, int hCount)
	{
		super(context, wCount, hCount);
	}

	@Override
	public void InitData(ControlCallback callback)
	{
		m_cb = callback;

		// Sets def_page_top to half the badge height, so a badge centred on the page's top edge
		// still fits. For example, a 40px-high badge gives def_page_top 20, and the badge's
		// topMargin becomes 20 - 20 + def_num_y_offset.
		Drawable bk = getResources().getDrawable(def_num_bk_res);
		if(bk != null)
		{
			def_page_top = bk.getIntrinsicHeight() / 2;
		}

		// Passes the subclassed adapter, so pages come from this class's ItemPage and can carry
		// the badge.
		Init(new DynamicResBoxAdapter());
	}

	@Override
	public ItemBoxV3.Item NewItem()
	{
		return new Item(getContext());
	}

	public void SetCanDownloadNum(int num)
	{
		// Only stores the value and calls UpdateUI. The badge text itself is refreshed in
		// ItemPage.SetData for the page that starts at index 0.
		m_num = num;
		UpdateUI();
	}

	@Override
	public void UpdateData(ArrayList<?> list)
	{
		// Builds a new list on every call, so the download entry is never doubled. For example, a
		// 5-element list gives 6 entries, with the download entry at index 0. ArrayList.addAll
		// throws a NullPointerException when list is null.
		m_resArr = new ArrayList<>();

		//"下载更多"按钮放在第一位
		ItemInfo download = new ItemInfo();
		download.m_logo = def_download_res;
		download.m_name = "\u4e0b\u8f7d\u66f4\u591a";
		download.m_uri = ItemInfo.URI_DOWNLOAD;
		// COMPLETE falls to the default branch of UpdateUIState, so this entry shows no state
		// icon.
		download.m_state = ItemInfo.StateType.COMPLETE;
		((ArrayList)m_resArr).add(download);
		((ArrayList)m_resArr).addAll(list);

		UpdateUI();
	}

	public static class ItemInfo extends ItemBoxV3.ItemInfo
	{
		public enum StateType
		{
			LOADING(1),
			WAIT(2),
			FAIL(3),
			COMPLETE(4),
			READY(5);

			private final int m_value;

			StateType(int value)
			{
				m_value = value;
			}

			public int GetValue()
			{
				return m_value;
			}
		}

		public StateType m_state = StateType.COMPLETE;

		/**
		 * Negative uri that marks the built-in download entry.
		 */
		public final static int URI_DOWNLOAD = -15;

		public ItemInfo()
		{
		}
	}

	public class Item extends ItemBoxV3.Item
	{
		protected ImageView m_stateImg;

		public Item(Context context)
		{
			super(context);
		}

		@Override
		protected void Init()
		{
			super.Init();

			// Local copies shadow the outer fields. When either size is 0 or less, all four
			// values, including x and y, are replaced by the background rect.
			int def_state_w = DynamicItemBoxV3.this.def_state_w;
			int def_state_h = DynamicItemBoxV3.this.def_state_h;
			int def_state_x = DynamicItemBoxV3.this.def_state_x;
			int def_state_y = DynamicItemBoxV3.this.def_state_y;
			if(def_state_w <= 0 || def_state_h <= 0)
			{
				def_state_w = DynamicItemBoxV3.this.def_bk_w;
				def_state_h = DynamicItemBoxV3.this.def_bk_h;
				def_state_x = DynamicItemBoxV3.this.def_bk_x;
				def_state_y = DynamicItemBoxV3.this.def_bk_y;
			}

			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(def_state_w, def_state_h);
			fl.leftMargin = def_state_x;
			fl.topMargin = def_state_y;
			fl.gravity = Gravity.LEFT | Gravity.TOP;

			m_stateImg = new ImageView(getContext());
			m_stateImg.setScaleType(ImageView.ScaleType.FIT_XY);
			m_stateImg.setLayoutParams(fl);
			addView(m_stateImg);
		}

		@Override
		public void SetData(ItemBoxV3.ItemInfo info)
		{
			super.SetData(info);
			// Reads m_info after super.SetData and casts it. Passing an info that is not this
			// class's ItemInfo throws a ClassCastException.
			UpdateUIState(((ItemInfo)m_info).m_state);
		}

		public void UpdateUIState(ItemInfo.StateType type)
		{
			switch(type)
			{
				case WAIT:
					m_stateImg.setImageResource(def_wait_res);
					break;
				case LOADING:
					m_stateImg.setImageResource(def_loading_res);
					break;
				case READY:
					m_stateImg.setImageResource(def_ready_res);
					break;
				// FAIL and COMPLETE clear the icon, so a reused item does not keep an old image.
				default:
					m_stateImg.setImageBitmap(null);
					break;
			}
		}
	}

	protected class DynamicResBoxAdapter extends ItemBoxAdapter
	{

		protected DynamicResBoxAdapter()
		{
			super();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ItemBoxV3.ItemPage page = null;

			int size = m_pageArr.size();

			// Takes the first live cached page that is not in use. Cleared soft references are
			// removed in place, and i-- keeps the scan on the element that shifted into slot i. A
			// live page that is in use resets page to null, so a new page is built if the scan
			// finds nothing free.
			for(int i = 0; i < size; i++)
			{
				page = m_pageArr.get(i).get();
				if(page != null)
				{
					if(page.m_isUse == false)
					{
						//找到缓存
						break;
					}

					page = null; //重置
				}
				else
				{
					//移除无效缓存
					m_pageArr.remove(i);
					size--;
					i--;
				}
			}

			if(page == null)
			{
				//新建
				page = new ItemPage(getContext());
				m_pageArr.add(new SoftReference<ItemBoxV3.ItemPage>(page));
			}

			// The slice start is the page size times position. For example, with m_maxHCount 4 and
			// m_maxVCount 2, position 3 starts at index 24.
			page.SetData(m_resArr, m_maxHCount * m_maxVCount * position);
			container.addView(page);
			return page;
		}
	}

	public class ItemPage extends ItemBoxV3.ItemPage
	{

		protected TextView m_canDownloadCount;

		public ItemPage(Context context)
		{
			super(context);
		}

		@Override
		protected void Init()
		{
			// Creates one item per grid slot, all wired to the shared click and touch listeners.
			m_itemArr = new ArrayList<>();
			int size = m_maxHCount * m_maxVCount;
			Item item;
			for(int i = 0; i < size; i++)
			{
				item = (Item)NewItem();
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(def_item_width, def_item_height);
				fl.gravity = Gravity.LEFT | Gravity.TOP;
				item.setLayoutParams(fl);
				//设置事件监听
				item.setOnClickListener(m_clickListener);
				item.setOnTouchListener(m_touchListener);

				m_itemArr.add(item);
			}

			// Marks the page as free, so the adapter's cache scan can reuse it.
			m_isUse = false;

			// The badge is configured here but only added to the page in SetData.
			m_canDownloadCount = new TextView(getContext());
			m_canDownloadCount.setBackgroundResource(def_num_bk_res);
			m_canDownloadCount.setPadding(def_num_left, def_num_top, def_num_right, def_num_bottom);
			m_canDownloadCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, def_num_text_size);
			m_canDownloadCount.setTextColor(Color.WHITE);
			m_canDownloadCount.setText("" + m_num);
			m_canDownloadCount.setGravity(Gravity.CENTER);
		}

		@Override
		public void SetData(ArrayList<?> list, int startIndex)
		{
			super.SetData(list, startIndex);
			// Only the page starting at 0 holds the download entry, so only that page shows the
			// badge.
			if(startIndex == 0)
			{
				//加载可下载数量
				Drawable bk = getResources().getDrawable(def_num_bk_res);
				if(bk != null)
				{
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(bk.getIntrinsicWidth(), bk.getIntrinsicHeight());
					fl.gravity = Gravity.LEFT | Gravity.TOP;
					// Places the badge centre at def_page_left + m_myHGap/2 + def_item_width. For
					// example, 10, 20, 100 and a 40px badge give a leftMargin of 10 + 10 + 100 -
					// 20 = 100.
					fl.leftMargin = def_page_left + m_myHGap / 2 + def_item_width - bk.getIntrinsicWidth() / 2 + def_num_x_offset;
					fl.topMargin = def_page_top - bk.getIntrinsicHeight() / 2 + def_num_y_offset;
					m_canDownloadCount.setLayoutParams(fl);
				}
				addView(m_canDownloadCount);
				m_canDownloadCount.setText("" + m_num);
			}
		}
	}
}
