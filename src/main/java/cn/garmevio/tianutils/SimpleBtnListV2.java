/*
 * The same button row, but each item is a SubLayout frame holding the TextView and, optionally, an
 * overlay image kept in m_new. SetData decodes the overlay bitmap from def_new_res once, then
 * wraps each TextView in a frame, so m_views holds frames and the selection overrides reach the
 * text through m_text to recolor it. SetNewByIndex and SetNewByUri add or remove the overlay
 * ImageView in a frame's top-left corner at the def_new_x and def_new_y offsets.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@Deprecated
public class SimpleBtnListV2 extends SimpleBtnList
{
	public int def_download_more_index = 0;

	public int def_new_res = 0;
	public float def_new_x = 0;
	public float def_new_y = 0;

	/**
	 * m_text and m_new keep direct references to the frame's children, so no child search is
	 * needed.
	 */
	public static class SubLayout extends FrameLayout
	{
		public View m_text;
		public View m_new;

		public SubLayout(Context context)
		{
			super(context);
		}

		public SubLayout(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public SubLayout(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}
	}

	public SimpleBtnListV2(Context context)
	{
		super(context);
	}

	public SimpleBtnListV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SimpleBtnListV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Any existing overlay is removed first, so repeated calls never stack two; a new one is added
	 * only when enabled and the bitmap was loaded by SetData. Every path returns -1.
	 */
	public int SetNewByIndex(int index, boolean enabled)
	{
		if(m_views != null)
		{
			int len = m_views.size();
			if(index >= 0 && index < len)
			{
				SubLayout sub = (SubLayout)m_views.get(index);
				if(sub != null)
				{
					if(sub.m_new != null)
					{
						sub.removeView(sub.m_new);
						sub.m_new = null;
					}

					if(enabled && m_newBmp != null)
					{
						ImageView iv = new ImageView(getContext());
						iv.setScaleType(ImageView.ScaleType.CENTER);
						iv.setImageBitmap(m_newBmp);
						LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						flp.gravity = Gravity.LEFT | Gravity.TOP;
						// The float offsets are truncated to whole pixels for the margins, e.g.
						// 3.7 becomes 3.
						flp.leftMargin = (int)def_new_x;
						flp.topMargin = (int)def_new_y;
						iv.setLayoutParams(flp);
						sub.m_new = iv;
						sub.addView(iv);
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Only the first item with a matching uri is affected; with no match, nothing changes.
	 */
	public int SetNewByUri(int uri, boolean enabled)
	{
		if(m_datas != null)
		{
			for(int i = 0, len = m_datas.size(); i < len; i++)
			{
				if(m_datas.get(i).m_uri == uri)
				{
					return SetNewByIndex(i, enabled);
				}
			}
		}
		return -1;
	}

	@Override
	public void SetSelByIndex(int index)
	{
		CancelSel();
		if(m_views != null)
		{
			if(index >= 0 && index < m_views.size())
			{
				// The cast relies on this class's SetData having filled m_views with SubLayout
				// frames.
				SubLayout sub = (SubLayout)m_views.get(index);
				TextView text = (TextView)sub.m_text;
				text.setTextColor(text_over_color);
				m_cb.OnOver(text, m_datas.get(index).m_uri, index);
				m_selIndex = index;
			}
		}
	}

	@Override
	public void CancelSel()
	{
		if(m_views != null)
		{
			if(m_selIndex >= 0 && m_selIndex < m_views.size())
			{
				SubLayout sub = (SubLayout)m_views.get(m_selIndex);
				TextView text = (TextView)sub.m_text;
				text.setTextColor(text_out_color);
				m_cb.OnOut(text, m_datas.get(m_selIndex).m_uri, m_selIndex);
			}
			m_selIndex = -1;
		}
	}

	@Override
	public void SetData(ArrayList<ItemInfo> datas, Callback cb)
	{
		//更新数据前先记录以前选中的uri，以便之后重新选中
		Integer old_sel = null;
		if(m_datas != null && m_selIndex >= 0 && m_selIndex < m_datas.size())
		{
			old_sel = m_datas.get(m_selIndex).m_uri;
		}

		// Decoded only once, so def_new_res must be set before the first SetData, and later
		// changes to it have no effect.
		if(m_newBmp == null && def_new_res != 0)
		{
			m_newBmp = BitmapFactory.decodeResource(getResources(), def_new_res);
		}

		m_cb = cb;
		m_selIndex = -1;
		m_fr.removeAllViews();
		m_views.clear();
		m_datas = datas;
		if(m_datas != null)
		{
			ItemInfo tmp;
			SubLayout sub;
			for(int i = 0, len = m_datas.size(); i < len; i++)
			{
				tmp = m_datas.get(i);
				sub = new SubLayout(getContext());
				m_views.add(sub);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin = def_item_left;
				lp.rightMargin = def_item_right;
				sub.setLayoutParams(lp);
				// The listener sits on the frame, so OnClick receives the SubLayout, while OnOver
				// and OnOut receive the inner TextView.
				sub.setOnClickListener(m_clickLst);
				m_fr.addView(sub);

				TextView item = new TextView(getContext());
				sub.m_text = item;
				item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
				item.setTextColor(text_out_color);
				item.setText(tmp.m_name);
				item.setGravity(Gravity.CENTER);
				LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				flp.gravity = Gravity.CENTER;
				item.setLayoutParams(flp);
				sub.addView(item);

				if(old_sel != null && old_sel == tmp.m_uri)
				{
					// A restored selection is recolored here as well as reported, so it shows the
					// over color right away.
					m_selIndex = i;
					((TextView)sub.m_text).setTextColor(text_over_color);
					m_cb.OnOver(sub.m_text, tmp.m_uri, i);
				}
				else
				{
					m_cb.OnOut(sub.m_text, tmp.m_uri, i);
				}
			}
		}
	}

	/**
	 * A single bitmap is shared by every overlay ImageView.
	 */
	protected Bitmap m_newBmp;
}
