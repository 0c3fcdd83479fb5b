/*
 * Works like BaseAdapter but passes the view type and config to the subclass's initItem, so one
 * factory can build different item views. Every holder is created and bound the same way whatever
 * its type.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter2 extends AbsDragAdapter
{
	public BaseAdapter2(AbsConfig config)
	{
		super(config);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
	{
		FrameLayout itemContainer = initItem(parent.getContext(), viewType, m_config);
		itemContainer.setLayoutParams(new RecyclerView.LayoutParams(m_config.def_item_w, m_config.def_item_h));
		return new ViewHolder(itemContainer);
	}

	protected abstract BaseItem initItem(Context context, int viewType, AbsConfig config);

	@Override
	public int getItemViewType(int position)
	{
		// Same value as BaseAdapter's VIEW_TYPE_NORMAL (0x10000000). Subclasses that override this
		// supply other types, and those reach initItem.
		return 268435456;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The cast assumes the view from initItem is the holder's itemView, as onCreateViewHolder
		// sets it up.
		BaseItem viewTag = (BaseItem)holder.itemView;
		viewTag.SetData((ItemInfo)m_infoList.get(position), position);
		viewTag.setTag(position);
		if(m_currentSel == position) viewTag.onSelected();
		else viewTag.onUnSelected();
		viewTag.setOnTouchListener(mOnEventListener);
		super.onBindViewHolder(holder, position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}

}
