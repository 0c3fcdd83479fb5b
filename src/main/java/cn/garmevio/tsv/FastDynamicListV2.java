/*
 * A list view that extends FastItemList by drawing a status icon and a lock icon on each item,
 * plus a count badge, and by managing one download entry with uri DOWNLOAD_ITEM_URI. DrawItem lets
 * the base class draw each item, then picks an icon from the item's Style. Each icon is decoded
 * and rounded on first use and reused after that, and the loading icon can spin by redrawing the
 * view every frame. The style and lock setters change item state and invalidate so that DrawItem
 * shows the change. onDraw adds a number badge while the download entry is present, SetData
 * reinserts that entry after new data arrives, and ClearAll recycles the cached icons so they are
 * decoded again when needed.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

/**
 * 动态排序列表方案二
 */
public class FastDynamicListV2 extends FastItemList
{
	/**
	 * Reserved uri for the download entry. List data should not use it, because RemoveDownloadBtn
	 * deletes by this uri.
	 */
	public static final int DOWNLOAD_ITEM_URI = -15;


	//**************************************************************
	public static class ItemInfo extends FastItemList.ItemInfo
	{
		/**
		 * Selects the status icon in DrawItem. NEED_DOWNLOAD and FAIL fall to the default case and
		 * get no icon.
		 */
		public enum Style
		{
			NORMAL(0),
			NEED_DOWNLOAD(1),
			LOADING(2),
			WAIT(3),
			FAIL(4),
			NEW(5);

			private final int m_value;
			Style(int value)
			{
				m_value = value;
			}
			/**
			 * Returns the fixed number from 0 to 5 given to each style, which does not depend on
			 * declaration order.
			 */
			public int GetValue()
			{
				return m_value;
			}
		}
		public Style m_style;
		public boolean m_isLock;

		public ItemInfo()
		{
			m_style = Style.NORMAL;
			m_isLock = false;
		}
	}
	//**************************************************************
	protected String m_num = "";

	/**
	 * Icons are decoded lazily in DrawItem and onDraw and shared by all items. Null means the icon
	 * is not decoded yet or was released by ClearAll.
	 */
	protected Bitmap m_readyBmp;
	protected Bitmap m_newBmp;
	protected Bitmap m_waitBmp;
	protected Bitmap m_loadingBmp;
	protected Bitmap m_lockBmp;
	protected Bitmap m_numBkBmp;
	protected boolean m_hasDownloadBtn;//是否包含下载按钮
	/**
	 * Remembered position, used by the no-argument AddDownloadBtn and by SetData.
	 */
	protected int m_downloadBtnIndex; //下载按钮的index
	//**************************************************************
	//外部相关参数设置
	public int def_state_x;
	public int def_state_y;
	public int def_state_w;
	public int def_state_h;
	public int def_ready_res;
	public int def_new_res;
	public int def_lock_x;
	public int def_lock_y;
	public int def_lock_res;
	public int def_wait_res;
	//动态加载的表现参数
	public int def_loading_res;
	public boolean def_loading_anim;
	public int def_loading_mask_color;
	public int def_download_item_res;
	public String def_download_item_name = "";
	//数字显示区域的位置信息
	public int def_num_bk_res;
	public int def_num_x;
	public int def_num_y;
	public float def_num_text_size;
	//**************************************************************
	public FastDynamicListV2(Context context)
	{
		super(context);
		def_state_x = 0;
		def_state_y = 0;
		def_state_w = 0;
		def_state_h = 0;
		def_ready_res = 0;
		def_new_res = 0;
		def_lock_x = 0;
		def_lock_y = 0;
		def_lock_res = 0;
		def_wait_res = 0;
		def_loading_res = 0;
		def_loading_anim = false;
		def_loading_mask_color = 0;
		def_download_item_res = 0;
		def_download_item_name = "";
		def_num_bk_res = 0;
		def_num_x = 0;
		def_num_y = 0;
		def_num_text_size = 0;

		m_num = "";
		m_hasDownloadBtn = false;
		m_downloadBtnIndex = 0;
	}

	/**
	 * These constructors leave fields at their declared or Java defaults, which match the values
	 * set in the one-argument constructor.
	 */
	public FastDynamicListV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastDynamicListV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void ClearAll()
	{
		super.ClearAll();

		// Each icon is nulled after recycle, so the lazy decode in DrawItem creates it again if
		// the view is drawn after clearing.
		if(m_readyBmp != null)
		{
			m_readyBmp.recycle();
			m_readyBmp = null;
		}
		if(m_newBmp != null)
		{
			m_newBmp.recycle();
			m_newBmp = null;
		}
		if(m_waitBmp != null)
		{
			m_waitBmp.recycle();
			m_waitBmp = null;
		}
		if(m_loadingBmp != null)
		{
			m_loadingBmp.recycle();
			m_loadingBmp = null;
		}
		if(m_numBkBmp != null)
		{
			m_numBkBmp.recycle();
			m_numBkBmp = null;
		}
		if(m_lockBmp != null)
		{
			m_lockBmp.recycle();
			m_lockBmp = null;
		}
	}

	@Override
	protected void DrawItem(Canvas canvas, int index, FastHSVCore.ItemInfo item)
	{
		super.DrawItem(canvas, index, item);

		ItemInfo ii = (ItemInfo)item;

		Bitmap temp;
		switch(ii.m_style)
		{
			case LOADING:
			{
				// The icon is decoded only when a resource id is set. With id 0 the field stays
				// null and no icon is drawn.
				if(m_loadingBmp == null && def_loading_res != 0)
				{
					//根据资源代号，读取图片
					Bitmap raw = BitmapFactory.decodeResource(getResources(), def_loading_res);
					//根据图片的宽高以及预设圆角比，绘制出圆角图片
					m_loadingBmp = ImageUtils.MakeRoundBmp(raw, def_state_w, def_state_h, def_img_round_size);
					// MakeRoundBmp may return its input. Only a separate raw bitmap is recycled;
					// recycling the same one would free the cached icon itself.
					if(m_loadingBmp != raw)//释放掉多余图片
					{
						raw.recycle();
					}
				}
				temp = m_loadingBmp;

				//执行旋转后的位图绘制
				if(def_loading_anim && temp != null)
				{
					// The mask covers the whole item image area and dims it beneath the spinner.
					if(def_loading_mask_color != 0)//当有设置遮罩的颜色时进行遮罩绘制
					{
						temp_paint.reset();
						temp_paint.setColor(def_loading_mask_color);
						canvas.drawRect(def_img_x, def_img_y, def_img_x + def_img_w, def_img_y + def_img_h, temp_paint);
					}

					temp_paint.reset();
					temp_paint.setAntiAlias(true);
					temp_paint.setFilterBitmap(true);

					temp_matrix.reset();
					// The icon makes one turn per second. The angle is the millisecond remainder
					// divided by 1000 times 360, so a remainder of 250 rotates it 90 degrees about
					// its own center before it is moved to def_state_x, def_state_y.
					temp_matrix.postRotate(((float)(System.currentTimeMillis() % 1000))/ 1000.0f * 360.0f, (float)temp.getWidth() / 2.0f, (float)temp.getHeight() / 2.0f);
					temp_matrix.postTranslate(def_state_x, def_state_y);
					canvas.drawBitmap(temp, temp_matrix, temp_paint);
					// Nulling temp skips the static draw below, so the spinner is not drawn a
					// second time.
					temp = null;//取消掉下面其他的绘制操作

					// Invalidating from inside the draw schedules another frame, which keeps the
					// rotation moving without a timer.
					invalidate();//更新自身防止时间事件的情况下，动画不转
				}
				// With animation off, a loading item reaches the static draw below and shows the
				// unrotated icon.
				break;
			}
			case NORMAL:
			{
				if(m_readyBmp == null && def_ready_res != 0)
				{
					Bitmap raw = BitmapFactory.decodeResource(getResources(), def_ready_res);
					m_readyBmp = ImageUtils.MakeRoundBmp(raw, def_state_w, def_state_h, def_img_round_size);
					if(m_readyBmp != raw)
					{
						raw.recycle();
					}
				}
				temp = m_readyBmp;
				break;
			}
			case WAIT: //等待状态
			{
				if(m_waitBmp == null && def_wait_res != 0)
				{
					Bitmap raw = BitmapFactory.decodeResource(getResources(), def_wait_res);
					m_waitBmp = ImageUtils.MakeRoundBmp(raw, def_state_w, def_state_h, def_img_round_size);
					if(m_waitBmp != raw)
					{
						raw.recycle();
					}
				}
				temp = m_waitBmp;
				break;
			}
			case NEW: //新增项需要显示New图标
			{
				if(m_newBmp == null && def_new_res != 0)
				{
					Bitmap raw = BitmapFactory.decodeResource(getResources(), def_new_res);
					m_newBmp = ImageUtils.MakeRoundBmp(raw, def_state_w, def_state_h, def_img_round_size);
					if(m_newBmp != raw)
					{
						raw.recycle();
					}
				}
				temp = m_newBmp;
				break;
			}
			default:
			{
				temp = null;
			}
		}

		//绘制非动画位图
		if(temp != null)
		{
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			canvas.drawBitmap(temp, def_state_x, def_state_y, temp_paint);
		}

		//绘制锁定图标
		if(ii.m_isLock && def_lock_res != 0){
			// The lock icon is drawn after the status icon so it sits on top. Unlike the status
			// icons, it is drawn at its decoded size without rounding.
			if(m_lockBmp == null)  m_lockBmp = BitmapFactory.decodeResource(getResources(), def_lock_res);
			if(m_lockBmp != null) canvas.drawBitmap(m_lockBmp, def_lock_x, def_lock_y, null);		
		}
	}

	/**
	 * 设置资源准备显示状态
	 * @param index 第一个元素为第0个
	 * @param style 需要设置的显示状态
	 * @return 已设置的原列表index
	 */
	public int SetItemStyleByIndex(int index, ItemInfo.Style style)
	{
		int out = -1;
		// Returns -1 when index is not below the list size, and then changes no item.
		if(m_infoList != null && m_infoList.size() > index)
		{
			((ItemInfo)m_infoList.get(index)).m_style = style;
			out = index;

			invalidate();
		}
		return out;
	}

	/**
	 * 设置资源准备显示状态
	 * @param uri 资源唯一id
	 * @param style 需要设置的显示状态
	 * @return 已设置的原列表index
	 */
	public int SetItemStyleByUri(int uri, ItemInfo.Style style)
	{
		// Only a non-negative index from GetIndex counts as found. Otherwise nothing changes and
		// that value is returned.
		int out = GetIndex(m_infoList, uri);
		if(out >= 0)
		{
			((ItemInfo)m_infoList.get(out)).m_style = style;

			invalidate();
		}

		return out;
	}

	public void SetNum(String num)
	{
		m_num = num;
		// Null is stored as an empty string, which onDraw treats like "0" by hiding the badge.
		if(m_num == null) m_num = "";
		invalidate();
	}

	/**
	 * 锁住资源
	 * @param uri 资源唯一id
	 */
	public void Lock(int uri)
	{
		ItemInfo ii = (ItemInfo)GetItemInfoByUri(uri);
		if(ii != null) ii.m_isLock = true;
		// The view is invalidated even when no item has that uri.
		invalidate();
	}

	/**
	 * 解锁资源
	 * @param uri 资源唯一id
	 */
	public void Unlock(int uri)
	{
		ItemInfo ii = (ItemInfo)GetItemInfoByUri(uri);
		if(ii != null) ii.m_isLock = false;
		invalidate();
	}

	/**
	 * 添加下载按钮
	 */
	public void AddDownloadBtn()
	{
		// A negative remembered index is reset to 0, which puts the button at the front.
		if(m_downloadBtnIndex < 0) m_downloadBtnIndex = 0;
		AddDownloadBtn(m_downloadBtnIndex);
	}

	/**
	 * 添加下载按钮
	 * @param index 插入的位置
	 */
	public void AddDownloadBtn(int index)
	{
		// Removing first keeps at most one item with DOWNLOAD_ITEM_URI in the list.
		RemoveDownloadBtn();

		ItemInfo ii = new ItemInfo();
		ii.m_uri = DOWNLOAD_ITEM_URI;
		// The download item uses the configured logo resource and name, like an ordinary item.
		ii.m_logo = def_download_item_res;
		ii.m_name = def_download_item_name;

		m_hasDownloadBtn = true;
		m_downloadBtnIndex = index;
		AddItem(m_downloadBtnIndex, ii);
	}

	/**
	 * 删除下载按钮
	 */
	public void RemoveDownloadBtn()
	{
		DeleteItemByUri(DOWNLOAD_ITEM_URI);
		m_hasDownloadBtn = false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Bitmap temp;

		// The badge appears only while the download button is present. m_drawable comes from the
		// base class.
		if(m_drawable && m_hasDownloadBtn)
		{
			if(m_numBkBmp == null && def_num_bk_res != 0)
			{
				m_numBkBmp = BitmapFactory.decodeResource(getResources(), def_num_bk_res);
			}
			temp = m_numBkBmp;

			// Checks horizontal visibility against the scrolled window. For example, with a 40 px
			// wide badge, def_num_x 80 and an offset of 100, 80 - 100 = -20 is above -40, so part
			// of the badge is visible and it is drawn.
			if(temp != null && def_num_x - m_showOffsetX > -temp.getWidth() && def_num_x - m_showOffsetX < m_showW)
			{
				if(this.m_num != null && !m_num.equals("") && !m_num.equals("0"))
				{
					canvas.drawBitmap(temp, def_num_x, def_num_y, null);

					temp_paint.reset();
					temp_paint.setAntiAlias(true);
					temp_paint.setFilterBitmap(true);

					temp_paint.setTextSize(def_num_text_size);
					temp_paint.setColor(0xffffffff);
					float tw = temp_paint.measureText(m_num);
					Paint.FontMetrics fm = temp_paint.getFontMetrics();
					// The text is centered horizontally by its measured width. Vertically, the
					// text-size box is centered in the badge, subtracting the negative ascent
					// moves to the baseline, and the text is lifted by a twentieth of the badge
					// height, for example 2 px for a 40 px badge.
					canvas.drawText(m_num, def_num_x + (temp.getWidth() - tw) / 2.0f, def_num_y + (temp.getHeight() - def_num_text_size) / 2.0f - fm.ascent - ((float)temp.getHeight()) / 20.0f, temp_paint);
				}
			}
		}
	}

	/**
	 * 设置加入的信息
	 * @param list 要显示的信息
	 */
	@Override
	public void SetData(ArrayList<?> list)
	{
		super.SetData(list);
		// If the button was shown, it is added again at its remembered index after the new data is
		// set.
		if(m_hasDownloadBtn)
			AddDownloadBtn();
	}
}
