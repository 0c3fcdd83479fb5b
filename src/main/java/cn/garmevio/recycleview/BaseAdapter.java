/*
 * Drag adapter with a single view type. Each row is a BaseItem that the subclass builds in
 * initItem and that is sized from the config. On bind the row gets its data, a position tag, its
 * selection state and the adapter's touch listener, and then the parent's bind runs.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter extends AbsDragAdapter
{
	public BaseAdapter(AbsConfig config)
	{
		super(config);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		// Only VIEW_TYPE_NORMAL gets a holder and any other type returns null, but getItemViewType
		// below never produces another type.
		if(viewType == VIEW_TYPE_NORMAL)
		{
			FrameLayout itemContainer = initItem(parent.getContext());
			itemContainer.setLayoutParams(new RecyclerView.LayoutParams(m_config.def_item_w, m_config.def_item_h));
			holder = new ViewHolder(itemContainer);
		}
		return holder;
	}

	protected abstract BaseItem initItem(Context context);

	@Override
	public int getItemViewType(int position)
	{
		return VIEW_TYPE_NORMAL;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		int type = getItemViewType(position);
		if(type == VIEW_TYPE_NORMAL)
		{
			// The cast holds because onCreateViewHolder makes the BaseItem itself the holder's
			// itemView.
			BaseItem viewTag = (BaseItem)holder.itemView;
			viewTag.SetData((ItemInfo)m_infoList.get(position), position);
			// The tag holds the bound position and is refreshed on every bind, because holders are
			// recycled.
			viewTag.setTag(position);
			if(m_currentSel == position) viewTag.onSelected();
			else viewTag.onUnSelected();
			viewTag.setOnTouchListener(mOnEventListener);
		}
		super.onBindViewHolder(holder, position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	protected final static int VIEW_TYPE_NORMAL = 0x10000000;

}
