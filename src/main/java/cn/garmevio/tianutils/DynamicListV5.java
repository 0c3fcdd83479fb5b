/*
 * Horizontal list whose items draw download states directly on the canvas, with an optional
 * download button entry. The button's uri is URI_DOWNLOAD. It is inserted at m_downloadBtnIndex
 * and inserted again after each SetData while m_hasDownloadBtn is set. The setters change an item,
 * set m_needUpdate and call invalidate. InitData decodes the READY bitmap once into m_newBmp and
 * shares it across draws. Other bitmaps are decoded on each draw and recycled afterwards.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

public class DynamicListV5 extends ItemListV5
{
	//resource
	public int def_wait_res = 0;
	public int def_loading_res = 0;
	public int def_ready_res = 0;
	public int def_download_res = 0;
	public int def_num_bk_res = 0;
	public int def_num_x = 0;
	public int def_num_y = 0;
	public float def_num_text_size = 0;
	public int def_state_x = 0;
	public int def_state_y = 0;
	public int def_state_w = 0;
	public int def_state_h = 0;

	//change data
	protected int m_num = 0;
	/**
	 * Remembers whether the button should survive a SetData, and at which index.
	 */
	protected boolean m_hasDownloadBtn = false;
	protected int m_downloadBtnIndex = 0;

	//ui
	protected Bitmap m_newBmp;

	public DynamicListV5(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DynamicListV5(Context context)
	{
		super(context);
	}

	public DynamicListV5(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitData(ControlCallback callback)
	{
		// Decoded before super.InitData and kept for reuse. READY items draw no icon if this
		// bitmap is null.
		m_newBmp = BitmapFactory.decodeResource(getResources(), def_ready_res);

		super.InitData(callback);
	}

	@Override
	public ItemListV5.Item NewItem()
	{
		return new Item(def_item_width, def_item_height);
	}

	public void SetNum(int num)
	{
		// m_num is stored even when there is no list. Only the first download entry is flagged for
		// redraw.
		m_num = num;
		if(m_resList != null)
		{
			int size = m_resList.size();
			ItemInfo info;
			for(int i = 0; i < size; i++)
			{
				info = (ItemInfo)m_resList.get(i);
				if(info.m_uri == ItemInfo.URI_DOWNLOAD)
				{
					info.m_needUpdate = true;
					invalidate();
					break;
				}
			}
		}
	}

	public int SetItemStateByIndex(int index, ItemInfo.StateType state)
	{
		// Returns index when it is below the list size, otherwise -1.
		if(m_resList != null && m_resList.size() > index)
		{
			ItemInfo info = (ItemInfo)m_resList.get(index);
			info.m_state = state;
			info.m_needUpdate = true;
			invalidate();
			return index;
		}
		return -1;
	}

	/**
	 * Updates only the first item with that uri and returns its position, or -1 if none is found.
	 */
	public int SetItemStateByUri(int uri, ItemInfo.StateType state)
	{
		if(m_resList != null)
		{
			int size = m_resList.size();
			ItemInfo info;
			for(int i = 0; i < size; i++)
			{
				info = (ItemInfo)m_resList.get(i);
				if(info.m_uri == uri)
				{
					info.m_state = state;
					info.m_needUpdate = true;
					invalidate();
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void SetData(ArrayList<?> arr)
	{
		super.SetData(arr);
		// SetData replaces the list, which drops the button, so it is added again at its stored
		// index.
		if(m_hasDownloadBtn)
		{
			AddDownloadBtn();
		}
	}

	public void RemoveDownloadBtn()
	{
		DeleteItemByUri(ItemInfo.URI_DOWNLOAD);
		m_hasDownloadBtn = false;
	}

	public void AddDownloadBtn()
	{
		// A negative stored index is clamped to 0 before inserting.
		if(m_downloadBtnIndex < 0)
		{
			m_downloadBtnIndex = 0;
		}

		AddDownloadBtn(m_downloadBtnIndex);
	}

	public void AddDownloadBtn(int index)
	{
		// Removing first keeps at most one download entry in the list.
		RemoveDownloadBtn();

		// Stored so a later SetData puts the button back at the same place.
		m_downloadBtnIndex = index;

		ItemInfo download = new ItemInfo();
		download.m_needUpdate = true;
		download.m_logo = def_download_res;
		download.m_uri = ItemInfo.URI_DOWNLOAD;

		m_hasDownloadBtn = true;

		AddItem(m_downloadBtnIndex, download);
	}

	public static class ItemInfo extends ItemListV5.ItemInfo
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

		public final static int URI_DOWNLOAD = -15;

		public ItemInfo()
		{
		}
	}

	public class Item extends ItemListV5.Item
	{
		public Item(int width, int height)
		{
			super(width, height);
		}

		@Override
		protected void OnDraw(Canvas canvas, SimpleHorizontalListView.ItemInfo info)
		{
			super.OnDraw(canvas, info);

			ItemInfo p = (ItemInfo)info;
			if(p.m_uri == ItemInfo.URI_DOWNLOAD)
			{
				//绘制可下载数量
				Bitmap numBmp = BitmapFactory.decodeResource(getResources(), def_num_bk_res);

				//draw num bk
				canvas.drawBitmap(numBmp, def_num_x, def_num_y, null);

				//draw num
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);
				temp_paint.setTextSize(def_num_text_size);
				temp_paint.setColor(Color.WHITE);
				float text_w = temp_paint.measureText("" + m_num);
				Paint.FontMetrics px = temp_paint.getFontMetrics();
				// Centres the text in the badge, then shifts it left by width/30 and up by
				// height/20. For example, a 60px-wide badge with 12px of text gives an x offset of
				// 24 - 2 = 22. Subtracting the negative ascent moves the baseline down.
				canvas.drawText("" + m_num, def_num_x + (numBmp.getWidth() - text_w) / 2.0f - numBmp.getWidth() / 30.0f, def_num_y + (numBmp.getHeight() - def_num_text_size) / 2.0f - px.ascent - numBmp.getHeight() / 20.0f, temp_paint);
				numBmp.recycle();
			}
			else
			{
				//状态图标

				Bitmap qBmp = null;
				switch(p.m_state)
				{
					case WAIT:
						qBmp = BitmapFactory.decodeResource(getResources(), def_wait_res);
						break;
					case LOADING:
						qBmp = BitmapFactory.decodeResource(getResources(), def_loading_res);
						break;
					case READY:
						// Shared bitmap; the check after drawing keeps it from being recycled.
						qBmp = m_newBmp;
						break;
					default:
						break;
				}

				if(qBmp != null)
				{
					float w = def_state_w;
					float h = def_state_h;
					float x = def_state_x;
					float y = def_state_y;
					// When either size is 0 or less, all four values come from the background
					// rect.
					if(w <= 0 || h <= 0)
					{
						w = def_bk_w;
						h = def_bk_h;
						x = def_bk_x;
						y = def_bk_y;
					}
					
					Matrix matrix = new Matrix();
					// Scales the icon to w by h, then moves it. For example, a 32px icon drawn at
					// 48px scales by 1.5.
					matrix.postScale(w / qBmp.getWidth(), h / qBmp.getHeight());
					matrix.postTranslate(x, y);
					canvas.drawBitmap(qBmp, matrix, null);
					if(qBmp != m_newBmp)
					{
						qBmp.recycle();
					}
				}
			}
		}
	}

}
