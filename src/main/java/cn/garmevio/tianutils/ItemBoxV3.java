/*
 * Shows a flat list of ItemInfo entries as pages of a fixed grid inside a ViewPager, with the grid
 * size derived from the frame size and the item, gap and margin settings. InitData stores the
 * callback and runs Init, which computes the grid, prepares the shared background bitmaps and
 * installs the adapter. InitData must come before SetData or UpdateData(list), because those
 * notify that adapter. The adapter splits the list into pages and reuses idle ItemPage views held
 * by soft references. Each page fills its pre-built Item views from a start index and positions
 * them with absolute margins, while Item clicks and touches are forwarded to the ControlCallback.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * The frame size is fixed at construction, and the def_ layout fields are read when the grid is
 * computed and when pages and items are built, so set them before InitData.
 */
public class ItemBoxV3 extends ViewPager
{
	//公开参数

	public int def_item_width = 0;
	public int def_item_height = 0;
	/**
	 * A resource id takes precedence over a colour for each state; with neither, that state has no
	 * bitmap and SetBk falls back to a transparent background.
	 */
	public int def_bk_out_res = 0;   //没有选择
	public int def_bk_over_res = 0;  //被选
	public int def_bk_out_color = 0;   //没有选择
	public int def_bk_over_color = 0;  //被选
	/**
	 * Background rectangle relative to the item's top-left corner; the image view takes this size
	 * and the def_img_ values become padding inside it.
	 */
	public int def_bk_x = 0;
	public int def_bk_y = 0;
	public int def_bk_w = 0;
	public int def_bk_h = 0;
	public int def_img_x = 0;
	public int def_img_y = 0;
	public int def_img_w = 0;
	public int def_img_h = 0;
	/**
	 * Used unchanged as the corner radius of colour backgrounds, and scaled by logo width over
	 * def_img_w for logos; 0 leaves logos square.
	 */
	public float def_img_round_size = 0;
	/**
	 * def_gap_h only limits how many columns fit; the horizontal spacing actually used is
	 * recomputed into m_myHGap.
	 */
	public int def_gap_h = 0;
	public int def_gap_v = 0;
	public boolean def_show_title = false;
	public int def_title_color_out = 0xFF606060;  //没有选择时字的颜色
	public int def_title_color_over = 0xFF606060;  //点击时字的颜色
	public float def_title_size = 0;
	public int def_title_bottom_margin = 0;
	public int def_page_left = 0;
	public int def_page_top = 0;
	public int def_page_right = 0;
	public int def_page_bottom = 0;

	//内部参数
	protected ArrayList<SoftReference<ItemPage>> m_pageArr;
	protected int m_frW;
	protected int m_frH;
	/**
	 * Rows per page, computed in InitSize; columns times rows is the item count of one page.
	 */
	protected int m_maxHCount;
	protected int m_maxVCount;
	protected int m_myHGap;
	protected Bitmap m_outBkBmp;
	protected Bitmap m_overBkBmp;
	/**
	 * Private copy of the caller's list; each replacement is a new object, which getItemPosition
	 * compares by identity.
	 */
	protected ArrayList<?> m_resArr;
	protected PagerAdapter m_pagerAdapter;
	protected View m_currentPageView;

	public ItemBoxV3(Context context, int frW, int frH)
	{
		super(context);
		this.m_frW = frW;
		this.m_frH = frH;
	}

	//自定义回调接口
	public interface ControlCallback
	{
		void UpdateItem(Item item);

		void UpdatePageNum(ItemBoxV3 box, int curPage, int maxPage);

		void OnItemClick(ItemBoxV3 box, Item item);

		void OnItemDown(ItemBoxV3 box, Item item);

		void OnItemUp(ItemBoxV3 box, Item item);

	}

	protected ControlCallback m_cb;


	/**
	 * Refreshes only the pages currently attached as children, letting the callback update each
	 * item and reloading any logo that is missing.
	 */
	public void UpdateData()
	{
		int count = getChildCount();
		for(int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if(child instanceof ItemPage)
			{
				ItemPage page = (ItemPage)getChildAt(i);
				page.UpdateData();
			}
		}
	}

	/**
	 * Copying means later edits to the caller's list do not change paging, and the new identity
	 * makes every existing page report POSITION_NONE so it is rebuilt.
	 */
	public void UpdateData(ArrayList<?> res_arr)
	{
		this.m_resArr = new ArrayList<Object>(res_arr);

		this.UpdateUI();
	}

	public void UpdateUI()
	{
		m_pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * default_index is a page index, because setCurrentItem selects a ViewPager page.
	 */
	public void SetData(ArrayList<?> res_arr, int default_index)
	{
		this.UpdateData(res_arr);
		this.setCurrentItem(default_index);
	}

	/**
	 * InitSize runs first because pages created through the adapter size their item arrays from
	 * the grid counts; the background bitmaps are decoded once and shared by all items.
	 */
	protected void Init(PagerAdapter adapter)
	{
		InitSize();

		if(def_bk_out_res != 0)
		{
			m_outBkBmp = BitmapFactory.decodeResource(getResources(), def_bk_out_res);
		}
		else if(def_bk_out_color != 0)
		{
			m_outBkBmp = ImageUtils.MakeColorRoundBmp(def_bk_out_color, def_bk_w, def_bk_h, def_img_round_size);
		}
		if(def_bk_over_res != 0)
		{
			m_overBkBmp = BitmapFactory.decodeResource(getResources(), def_bk_over_res);
		}
		else if(def_bk_over_color != 0)
		{
			m_overBkBmp = ImageUtils.MakeColorRoundBmp(def_bk_over_color, def_bk_w, def_bk_h, def_img_round_size);
		}

		m_pageArr = new ArrayList<SoftReference<ItemPage>>();

		this.m_pagerAdapter = adapter;
		this.setAdapter(m_pagerAdapter);
	}

	protected void InitSize()
	{
		// Example: frW 720, no side margins, item width 100, gap 20 gives 720 / 120 = 6 columns.
		m_maxHCount = (m_frW - def_page_left - def_page_right) / (def_item_width + def_gap_h);
		m_maxVCount = (m_frH - def_page_top - def_page_bottom) / (def_item_height + def_gap_v);

		// Checks whether one more row fits when the last row needs no trailing gap: frH 340, item
		// height 100, gap 20 gives 340 / 120 = 2, and 2 * 120 + 100 = 340 fits, so 3 rows.
		int item_width = m_maxVCount * (def_item_height + def_gap_v) + def_item_height;
		int count = m_maxVCount;
		if(item_width <= (m_frH - def_page_top - def_page_bottom))
		{
			count++;
		}
		m_maxVCount = count;

		// Spreads the leftover width evenly over the columns: (720 - 6 * 100) / 6 = 20 pixels per
		// column.
		m_myHGap = (m_frW - def_page_left - def_page_right - def_item_width * m_maxHCount) / m_maxHCount;
	}

	/**
	 * The callback is stored before the adapter is installed so that startUpdate can already
	 * report page numbers.
	 */
	public void InitData(ControlCallback cb)
	{
		this.m_cb = cb;
		Init(new ItemBoxAdapter());
	}

	/**
	 * Detaching the adapter and dropping the callback stops page updates and event forwarding.
	 */
	public void ClearAll()
	{
		m_currentPageView = null;
		m_cb = null;
		this.setAdapter(null);
	}

	public View GetCurrentPageView()
	{
		return m_currentPageView;
	}

	public Item NewItem()
	{
		return new Item(this.getContext());
	}

	protected class ItemBoxAdapter extends PagerAdapter
	{
		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}

		@Override
		public int getCount()
		{
			int count = 0;
			if(m_resArr != null)
			{
				// Rounds up so a partial last page is counted: 25 items at 6 * 3 = 18 per page
				// gives 2 pages.
				count = (int)Math.ceil((float)m_resArr.size() / (float)(m_maxHCount * m_maxVCount));
			}

			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ItemPage page = GetUnUseView();

			// Page position 1 starts at item 18 when a page holds 18 items.
			page.SetData(ItemBoxV3.this.m_resArr, position * m_maxHCount * m_maxVCount);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// ItemPage.ClearAll detaches its items and clears m_isUse, so GetUnUseView can hand
			// the page out again.
			if(object != null)
			{
				container.removeView((View)object);

				if(object instanceof ItemPage)
				{
					ItemPage page = (ItemPage)object;
					page.ClearAll();
				}
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			ItemBoxV3.this.m_currentPageView = (View)object;

			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container)
		{
			// Reports the current page and the page total before each adapter update pass; the
			// callback is read into a local once.
			ControlCallback cb = m_cb;
			if(cb != null)
			{
				cb.UpdatePageNum(ItemBoxV3.this, ItemBoxV3.this.getCurrentItem(), this.getCount());
			}

			super.startUpdate(container);
		}

		@Override
		public int getItemPosition(Object object)
		{
			if(object instanceof ItemPage)
			{
				ItemPage page = (ItemPage)object;
				// A page keeps its position only while in use and built from the current list, for
				// example start 36 with 18 per page stays at position 2; otherwise it is rebuilt.
				if(page.m_isUse && page.m_resArr == m_resArr && m_maxHCount > 0 && m_maxVCount > 0)
				{
					int position = page.m_startIndex / (m_maxHCount * m_maxVCount);
					if(position >= 0)
					{
						return position;
					}
				}
			}
			return POSITION_NONE;
		}

		// 复用空闲页面，同时清理已被回收的软引用
		protected ItemPage GetUnUseView()
		{
			ItemPage page = null;
			SoftReference<ItemPage> soft = null;
			// After a removal, l and i are both decremented so the entry that shifts into slot i
			// is not skipped.
			for(int i = 0, l = m_pageArr.size(); i < l; i++)
			{
				soft = m_pageArr.get(i);
				page = soft.get();
				if(page == null)
				{
					m_pageArr.remove(i);
					l--;
					i--;
					continue;
				}

				if(page.m_isUse == false)
				{
					return page;
				}
			}


			// No idle page was found, so a new one is made and tracked.
			page = new ItemPage(ItemBoxV3.this.getContext());
			soft = new SoftReference<ItemPage>(page);
			m_pageArr.add(soft);

			return page;
		}
	}

	/**
	 * m_logo is read as a resource id when it is an Integer and as a file path when it is a
	 * String; any other value leaves the item without a logo.
	 */
	public static class ItemInfo
	{
		public static final int URI_NONE = -16;

		public int m_uri = URI_NONE;
		public String m_name;
		public Object m_logo;
		public Object m_ex;
	}

	public class Item extends FrameLayout
	{
		protected ImageView m_img;
		protected TextView m_name;
		public ItemInfo m_info;
		protected Bitmap m_logoBmp = null;

		public Item(Context context)
		{
			super(context);

			Init();
		}

		protected void Init()
		{
			m_img = new ImageView(this.getContext());
			// Left padding is how far the image starts right of the background, right padding is
			// the width that remains, both floored at 0: bk_x 0, bk_w 100, img_x 10, img_w 80
			// gives 10 and 10.
			m_img.setPadding(def_img_x > def_bk_x ? def_img_x - def_bk_x : 0, def_img_y > def_bk_y ? def_img_y - def_bk_y : 0, def_bk_w - (def_img_x > def_bk_x ? def_img_x - def_bk_x : 0) - def_img_w < 0 ? 0 : def_bk_w - (def_img_x > def_bk_x ? def_img_x - def_bk_x : 0) - def_img_w, def_bk_h - (def_img_y > def_bk_y ? def_img_y - def_bk_y : 0) - def_img_h < 0 ? 0 : def_bk_h - (def_img_y > def_bk_y ? def_img_y - def_bk_y : 0) - def_img_h);
			m_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(def_bk_w, def_bk_h);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = def_bk_x;
			lp.topMargin = def_bk_y;
			m_img.setLayoutParams(lp);
			this.addView(m_img);
			if(def_show_title)
			{
				m_name = new TextView(this.getContext());
				m_name.setSingleLine(true);
				m_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, def_title_size);
				m_name.setTextColor(def_title_color_out);
				m_name.setGravity(Gravity.CENTER);
				// The title spans the full item width and is anchored to the bottom edge.
				FrameLayout.LayoutParams nameLp = new FrameLayout.LayoutParams(def_item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
				nameLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				nameLp.bottomMargin = def_title_bottom_margin;
				m_name.setLayoutParams(nameLp);
				this.addView(m_name);
			}
		}

		/**
		 * Recycles the item's own logo bitmap; the shared background bitmaps are left untouched.
		 */
		public void ClearAll()
		{
			m_img.setImageBitmap(null);
			m_img.setBackgroundColor(0);
			m_info = null;
			if(m_logoBmp != null)
			{
				m_logoBmp.recycle();
				m_logoBmp = null;
			}
		}

		public void SetOver()
		{
			SetBk(m_overBkBmp);
			if(m_name != null)
			{
				m_name.setTextColor(def_title_color_over);
			}
		}

		public void SetOut()
		{
			SetBk(m_outBkBmp);
			if(m_name != null)
			{
				m_name.setTextColor(def_title_color_out);
			}
		}

		/**
		 * Wraps the shared bitmap in a new drawable on each call.
		 */
		public void SetBk(Bitmap bmp)
		{
			if(bmp != null)
			{
				m_img.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bmp));
			}
			else
			{
				m_img.setBackgroundColor(0);
			}
		}

		public void SetData(ItemInfo info)
		{
			this.m_info = info;

			// The old logo is removed from the view before it is recycled, so the view never draws
			// a recycled bitmap.
			m_img.setImageBitmap(null);
			if(m_logoBmp != null)
			{
				m_logoBmp.recycle();
				m_logoBmp = null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;

			if(m_info.m_logo instanceof Integer)
			{
				m_logoBmp = BitmapFactory.decodeResource(getResources(), (int)m_info.m_logo, opts);
			}
			else if(m_info.m_logo instanceof String)
			{
				m_logoBmp = BitmapFactory.decodeFile((String)m_info.m_logo, opts);
			}

			if(m_logoBmp != null)
			{
				if(def_img_round_size != 0)
				{
					// Scales the radius to bitmap pixels: radius 10, img_w 80 and a 160-pixel-wide
					// logo give 20.
					Bitmap bmp = ItemListV5.ToRoundBmpV2(m_logoBmp, (def_img_round_size * m_logoBmp.getWidth() / def_img_w));
					m_logoBmp.recycle();
					m_logoBmp = bmp;
				}

				m_img.setImageBitmap(m_logoBmp);
			}
			if(m_name != null)
			{
				m_name.setText(this.m_info.m_name);
			}

			// Resets a reused item to the unselected look.
			SetOut();
		}

		/**
		 * The callback runs first and may change m_info; the logo and name are reloaded only when
		 * no logo is currently loaded.
		 */
		public void UpdateData()
		{
			if(m_cb != null)
			{
				m_cb.UpdateItem(this);
			}

			if(m_logoBmp == null && m_info != null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = true;

				if(m_info.m_logo instanceof Integer)
				{
					m_logoBmp = BitmapFactory.decodeResource(getResources(), (int)m_info.m_logo, opts);
				}
				else if(m_info.m_logo instanceof String)
				{
					m_logoBmp = BitmapFactory.decodeFile((String)m_info.m_logo, opts);
				}

				if(m_logoBmp != null)
				{
					if(def_img_round_size != 0)
					{
						Bitmap bmp = ItemListV5.ToRoundBmpV2(m_logoBmp, (def_img_round_size * m_logoBmp.getWidth() / def_img_w));
						m_logoBmp.recycle();
						m_logoBmp = bmp;
					}

					m_img.setImageBitmap(m_logoBmp);
				}
				if(m_name != null)
				{
					m_name.setText(m_info.m_name);
				}
			}
		}
	}

	/**
	 * Builds its item views once at construction and reuses them for every SetData.
	 */
	public class ItemPage extends FrameLayout
	{
		public int m_startIndex;
		public ArrayList<?> m_resArr;
		protected ArrayList<Item> m_itemArr;
		public boolean m_isUse;
		public int m_showCount;

		public ArrayList<Item> GetItemArr()
		{
			return m_itemArr;
		}

		public ItemPage(Context context)
		{
			super(context);

			Init();
		}

		protected void Init()
		{
			m_itemArr = new ArrayList<Item>();
			Item it = null;
			{
				// The item count is fixed at the grid size that holds when the page is created.
				int count = m_maxHCount * m_maxVCount;
				for(int i = 0; i < count; i++)
				{
					it = NewItem();
					it.setOnClickListener(m_clickListener);
					it.setOnTouchListener(m_touchListener);
					m_itemArr.add(it);
				}
			}
			m_isUse = false;
		}

		public void ClearAll()
		{
			this.removeAllViews();
			m_isUse = false;
		}

		public void UpdateData()
		{
			if(m_itemArr != null)
			{
				for(int i = 0, l = m_itemArr.size(); i < l; i++)
				{
					m_itemArr.get(i).UpdateData();
				}
			}
		}

		public void SetData(ArrayList<?> res, int start_index)
		{
			// Clearing first keeps items from an earlier, fuller fill from remaining on the page.
			this.removeAllViews();

			this.m_resArr = res;
			this.m_startIndex = start_index;
			m_isUse = true;

			Item item = null;
			m_showCount = 0;

			// Example: 25 items starting at 18 leaves 7, so 7 of the 18 slots are filled; the list
			// must hold ItemInfo objects.
			int count = res.size() - start_index;
			if(count > 0)
			{
				if(count > m_maxHCount * m_maxVCount)
				{
					m_showCount = m_maxHCount * m_maxVCount;
				}
				else
				{
					m_showCount = count;
				}
				for(int i = 0; i < m_showCount; i++)
				{
					item = m_itemArr.get(i);
					item.SetData((ItemInfo)res.get(i + start_index));
				}

				layoutItems();
			}
		}

		/**
		 * Places items row by row, left to right, stopping at m_showCount.
		 */
		private void layoutItems()
		{
			Item item;
			int index = 0;
			int top = def_page_top;
			int left = 0;
			for(int i = 0; i < m_maxVCount; i++)
			{
				if(index >= m_showCount)
				{
					break;
				}
				// Each row starts half a gap in: with m_myHGap 20, the columns sit at left + 10, +
				// 130, + 250, and so on.
				left = def_page_left + m_myHGap / 2;
				for(int j = 0; j < m_maxHCount; j++)
				{
					if(index >= m_showCount)
					{
						break;
					}
					LayoutParams lp = new LayoutParams(def_item_width, def_item_height);
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					lp.leftMargin = left;
					lp.topMargin = top;
					item = m_itemArr.get(index);
					item.setLayoutParams(lp);
					addView(item);

					index++;
					left += (m_myHGap + def_item_width);
				}

				// The vertical step uses def_gap_v as given, so rows are packed from def_page_top
				// without redistributing leftover height.
				top += (def_gap_v + def_item_height);
			}
		}
	}

	protected View.OnClickListener m_clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(m_cb != null)
			{
				m_cb.OnItemClick(ItemBoxV3.this, (Item)v);
			}
		}
	};

	protected View.OnTouchListener m_touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			// Only single-finger events are reported, and moves are ignored; any other action,
			// including cancel, is reported as an up. Returning false lets the click listener
			// still fire.
			if(m_cb != null && e.getPointerCount() == 1)
			{
				switch(e.getAction())
				{
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_DOWN:
						m_cb.OnItemDown(ItemBoxV3.this, (Item)v);
						break;
					default:
						m_cb.OnItemUp(ItemBoxV3.this, (Item)v);
						break;
				}
			}
			return false;
		}
	};
}
