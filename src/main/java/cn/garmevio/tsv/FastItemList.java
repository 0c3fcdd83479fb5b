/*
 * Extends the strip with a concrete item type carrying a name, a logo source and an extra object,
 * and draws each slot as a background bitmap, an asynchronously loaded image and an optional
 * centred title. InitData must run before the view draws or ClearAll is called, since both use
 * m_loader: it stores the callback, builds the default image and both background bitmaps from the
 * def_ fields, and creates the AsynImgLoader. m_currentSel holds the selected index and is shifted
 * by AddItem, DeleteItemByIndex and UpdateOrder so it keeps pointing at the same item. The touch
 * hooks look up the item and forward it to ControlCallback.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;

public class FastItemList extends FastHSVCore
{
	public FastItemList(Context context)
	{
		super(context);
	}
	public FastItemList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public FastItemList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public static interface ControlCallback
	{
		void OnItemClick(FastItemList view, ItemInfo item, int index);
		void OnItemUp(FastItemList view, ItemInfo item, int index);
		void OnItemDown(FastItemList view, ItemInfo item, int index);
	}
	public static class ItemInfo extends FastHSVCore.ItemInfo
	{
		public String m_name;
		public Object m_logo;
		public Object m_ex;

		public long m_animTime = 0;
	}

	//按uri查找索引，找不到返回-1
	public static <T extends FastHSVCore.ItemInfo> int GetIndex(ArrayList<T> list, int uri)
	{
		if(list != null)
		{
			for(int i = 0, n = list.size(); i < n; i++)
			{
				if(list.get(i).m_uri == uri)
				{
					return i;
				}
			}
		}
		return -1;
	}

	/********************** 公有方法区**********************/
	//清除所有资源，在退出界面时调用
	public void ClearAll()
	{
		super.ClearAll();
		m_loader.ClearAll();

		if(m_defImgBmp != null)
		{
			m_defImgBmp.recycle();
			m_defImgBmp = null;
		}

		if(m_outBkBmp != null)
		{
			m_outBkBmp.recycle();
			m_outBkBmp = null;
		}

		if(m_overBkBmp != null)
		{
			m_overBkBmp.recycle();
			m_overBkBmp = null;
		}
	}
	//重设选择项(一般在用户没点击情况下设置选项，其它状态慎用)
	public int SetSelectByUri(int uri)
	{
		int ret = -1;
		// The selection is cleared before the lookup, so an unknown uri leaves nothing selected.
		CancelSelect();
		ret = GetIndex(m_infoList, uri);
		if(ret >= 0)
		{
			m_currentSel = ret;
			invalidate();
		}
		return ret;
	}
	//重设选择项(一般在用户没点击情况下设置选项，其它状态慎用)
	public int SetSelectByIndex(int index)
	{
		int ret = -1;
		CancelSelect();
		if(m_infoList != null && m_infoList.size() > index && index >= 0)
		{
			ret = m_currentSel = index;
			invalidate();
		}
		return ret;
	}
	public void CancelSelect()
	{
		m_currentSel = -1;
		invalidate();
	}
	public int GetSelectIndex()
	{
		return m_currentSel;
	}
	//初始化资源(控件有这些变量：def_bk_out_color====def_bk_out_res，def_img_res====def_img_color，def_bk_over_color====def_bk_over_res这三组参数，每组参数都会有一个生效。如果用资源填充，优先使用资源；如果用纯色填充，使用颜色)
	public void InitData(ControlCallback cb)
	{
		m_cb = cb;

		// For each of the three bitmaps a resource id wins over a colour; if both are 0 the bitmap
		// stays null and DrawItem skips that layer. The backgrounds also use def_img_round_size
		// for their corners.
		if(def_img_res != 0)
		{
			m_defImgBmp = ImageUtils.MakeResRoundBmp(getContext(), def_img_res, def_img_w, def_img_h, def_img_round_size);
		}
		else if(def_img_color != 0)
		{
			m_defImgBmp = ImageUtils.MakeColorRoundBmp(def_img_color, def_img_w, def_img_h, def_img_round_size);
		}

		if(def_bk_out_res != 0)
		{
			m_outBkBmp = ImageUtils.MakeResRoundBmp(getContext(), def_bk_out_res, def_bk_w, def_bk_h, def_img_round_size);
		}
		else if(def_bk_out_color != 0)
		{
			m_outBkBmp = ImageUtils.MakeColorRoundBmp(def_bk_out_color, def_bk_w, def_bk_h, def_img_round_size);
		}

		if(def_bk_over_res != 0)
		{
			m_overBkBmp = ImageUtils.MakeResRoundBmp(getContext(), def_bk_over_res, def_bk_w, def_bk_h, def_img_round_size);
		}
		else if(def_bk_over_color != 0)
		{
			m_overBkBmp = ImageUtils.MakeColorRoundBmp(def_bk_over_color, def_bk_w, def_bk_h, def_img_round_size);
		}

		m_loader = new AsynImgLoader(new AsynImgLoader.ControlCallback()
		{
			@Override
			public Bitmap MakeBmp(AsynImgLoader.Item item)
			{
				Bitmap bmp = null;
				if(item != null)
				{
					// An Integer m_res is decoded as a resource id and a String as a file path;
					// any other type yields null.
					if(item.m_res instanceof Integer)
					{
						bmp = BitmapFactory.decodeResource(getResources(), (Integer)item.m_res);
					}
					else if(item.m_res instanceof String)
					{
						bmp = BitmapFactory.decodeFile((String)item.m_res);
					}

					if(bmp != null)
					{
						Bitmap temp = ImageUtils.MakeRoundBmp(bmp, def_img_w, def_img_h, def_img_round_size);
						// The source is recycled only when MakeRoundBmp returned a different
						// bitmap, so the returned one is never recycled.
						if(temp != bmp) bmp.recycle();
						bmp = temp;
					}
				}
				return bmp;
			}
			@Override
			public void PopImg(int uri)
			{
				FastItemList.ItemInfo item = GetItemInfoByUri(uri);
				// Stamps the item with a time def_anim_time milliseconds from now, then redraws so
				// DrawItem can pick up the newly loaded bitmap.
				if(item != null) item.m_animTime = System.currentTimeMillis() + def_anim_time;
				invalidate();
			}
		});
		// The queue size is the number of slots that fit on the screen plus one, as computed by
		// GetShowNum.
		m_loader.SetQueueSize(GetShowNum(ShareData.m_screenWidth, def_item_left + def_item_width + def_item_right));
	}
	//添加单项
	public void AddItem(int index, ItemInfo item)
	{
		if(m_infoList != null && item != null)
		{
			// An item whose uri is already present is ignored.
			ItemInfo exist = GetItemInfoByUri(item.m_uri);
			if(exist == null)
			{
				// Inserting at or before the selection shifts it right: with item 3 selected,
				// inserting at 2 makes it 4, while inserting at 5 or appending past the end leaves
				// it at 3.
				if(index <= 0)
				{
					m_infoList.add(0, item);

					if(m_currentSel >= 0)
					{
						m_currentSel += 1;
					}
				}
				else if(index < m_infoList.size())
				{
					m_infoList.add(index, item);

					if(m_currentSel >= index)
					{
						m_currentSel += 1;
					}
				}
				else
				{
					m_infoList.add(item);
				}
				requestLayout();
			}
		}
	}
	//删除单项
	public int DeleteItemByUri(int uri)
	{
		return DeleteItemByIndex(GetIndex(m_infoList, uri));
	}
	//删除单项
	public int DeleteItemByIndex(int index)
	{
		if(m_infoList != null && m_infoList.size() > index && index >= 0)
		{
			// Deleting before the selection shifts it left; deleting the selected item clears the
			// selection.
			if(m_currentSel > index)
			{
				m_currentSel -= 1;
			}
			else if(m_currentSel == index)
			{
				m_currentSel = -1;
			}
			m_infoList.remove(index);
			requestLayout();
		}
		else
		{
			index = -1;
		}
		return index;
	}
	//更新顺序
	public void UpdateOrder(int[] uriList)
	{
		if(m_infoList != null && uriList != null && uriList.length > 0)
		{
			Integer select_uri = null;
			// The selected item is remembered by uri because reordering moves indices.
			if(m_currentSel > -1) select_uri = m_infoList.get(m_currentSel).m_uri;
			ArrayList<FastHSVCore.ItemInfo> sort_infolist = new ArrayList<FastHSVCore.ItemInfo>();
			for(int i = 0; i < uriList.length; i++)
			{
				// Matched items are pulled out in the given order and put back at the front, with
				// unlisted items keeping their relative order after them: A,B,C,D with [C,A]
				// becomes C,A,B,D. Unknown or repeated uris find nothing and are skipped.
				int index = GetIndex(m_infoList, uriList[i]);
				if(index >= 0)
				{
					FastHSVCore.ItemInfo item = m_infoList.remove(index);
					sort_infolist.add(item);
				}
			}
			m_infoList.addAll(0, sort_infolist);

			if(select_uri != null) m_currentSel = GetIndex(m_infoList, select_uri);
			// The item count is unchanged, so a redraw is enough and no new layout is requested.
			invalidate();
		}
	}
	//取得当前的数据列表
	public ArrayList<?> GetResData()
	{
		ArrayList<ItemInfo> ret = null;
		if(m_infoList != null)
		{
			// ArrayList.clone makes a shallow copy: the list is new but the items are shared with
			// the view.
			ret = (ArrayList<ItemInfo>)m_infoList.clone();
		}
		return ret;
	}
	public ItemInfo GetItemInfoByUri(int uri)
	{
		ItemInfo item = null;
		int index = GetIndex(m_infoList, uri);
		if(index >= 0)
		{
			item = (ItemInfo)m_infoList.get(index);
		}
		return item;
	}


	/********************** HSV 重写区**********************/
	@Override
	protected void OnItemClick(int index)
	{
		if(m_cb != null)
		{
			// The index comes from the touch handlers, which only pass indices already checked
			// against the list.
			ItemInfo item = (ItemInfo)m_infoList.get(index);
			m_cb.OnItemClick(this, item, index);
		}
	}
	@Override
	protected void OnItemUp(int index)
	{
		if(m_cb != null)
		{
			ItemInfo item = (ItemInfo)m_infoList.get(index);
			m_cb.OnItemUp(this, item, index);
		}
	}
	@Override
	protected void OnItemDown(int index)
	{
		if(m_cb != null)
		{
			ItemInfo item = (ItemInfo)m_infoList.get(index);
			m_cb.OnItemDown(this, item, index);
		}
	}
	@Override
	protected void DrawItem(Canvas c, int index, FastHSVCore.ItemInfo item)
	{
		c.setDrawFilter(temp_filter);

		//绘制背景
		Bitmap bk_bmp = (m_currentSel == index) ? m_overBkBmp : m_outBkBmp;

		if(bk_bmp != null)
		{
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);

			c.drawBitmap(bk_bmp, def_bk_x, def_bk_y, temp_paint);
		}

		//绘制图片
		Bitmap img_bmp = null;
		// On a cache miss the logo is queued for loading and the default image is drawn until
		// PopImg triggers a redraw.
		img_bmp = m_loader.GetImg(item.m_uri, true);
		if(img_bmp == null)
		{
			m_loader.PushImg(item.m_uri, ((ItemInfo)item).m_logo);
			img_bmp = m_defImgBmp;
		}
		if(img_bmp != null)
		{
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);

			c.drawBitmap(img_bmp, def_img_x, def_img_y, temp_paint);
		}

		//绘制标题
		if(def_show_title)
		{
			ItemInfo temp = (ItemInfo)item;
			if(temp.m_name != null)
			{
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);

				temp_paint.setTextSize(def_title_size);
				if(m_currentSel == index)
				{
					temp_paint.setColor(def_title_color_over);
				}
				else
				{
					temp_paint.setColor(def_title_color_out);
				}
				float title_w = temp_paint.measureText(temp.m_name);
				// The title is centred under the image: with def_img_x 10, def_img_w 80 and a 40
				// px title it starts at 30. draw_y is the text baseline, measured up from the
				// item's bottom edge.
				float draw_x = def_img_x + (def_img_w - title_w)/2;
				float draw_y = def_item_height - def_title_bottom_margin;
				c.drawText(temp.m_name, draw_x, draw_y, temp_paint);
			}
		}
	}


	/********************** 变量区**********************/
	protected ControlCallback m_cb;

	public int def_img_res = 0;
	public int def_img_color = 0;
	public int def_bk_out_res = 0;
	public int def_bk_over_res = 0;
	public int def_bk_out_color = 0;
	public int def_bk_over_color = 0;
	public int def_bk_x = 0;
	public int def_bk_y = 0;
	public int def_bk_w = 0;
	public int def_bk_h = 0;
	public int def_img_x = 0;
	public int def_img_y = 0;
	public int def_img_w = 0;
	public int def_img_h = 0;
	public float def_img_round_size = 0;

	public boolean def_show_title = false;
	public int def_title_color_out = 0xFF606060;
	public int def_title_color_over = 0xFF606060;
	public float def_title_size = 0;
	public int def_title_bottom_margin = 0;
	public int def_anim_time = 500;

	protected Bitmap m_defImgBmp;
	protected Bitmap m_outBkBmp;
	protected Bitmap m_overBkBmp;
	protected int m_currentSel = -1;
	protected AsynImgLoader m_loader;

	/**
	 * Installed on the canvas in DrawItem so bitmaps drawn there get anti-aliasing and bitmap
	 * filtering.
	 */
	protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG);
	protected Paint temp_paint = new Paint();
	protected Matrix temp_matrix = new Matrix();
}
