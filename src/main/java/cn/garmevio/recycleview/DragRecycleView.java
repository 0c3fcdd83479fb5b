/*
 * Horizontal RecyclerView that drags items through ItemTouchHelper and can delete an item dropped
 * on a region that an IDragCallBack chooses. A drag begins only when onDragStart records dragView
 * and calls startDrag, because getMovementFlags allows no movement while dragView is null.
 * clearView later ends the drag, asks the callback whether to delete, and clears dragView. Raw
 * screen touch coordinates are kept in x and y for the callback's start, move, end and delete
 * checks. Padding and item spacing come from the adapter's config.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DragRecycleView extends RecyclerView
{
	protected AbsDragAdapter mAdapter;
	private ItemTouchHelper itemTouchHelper;
	private ListItemDecoration itemDecoration;
	private IDragCallBack dragCallBack;
	private View dragView;
	private AbsDragAdapter.ItemInfo dragItemInfo;
	protected int x;
	protected int y;

	public DragRecycleView(@NonNull Context context)
	{
		super(context);
	}

	public DragRecycleView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public DragRecycleView(@NonNull Context context, @Nullable AbsDragAdapter adapter)
	{
		super(context);
		mAdapter = adapter;
		init();
	}


	private void init()
	{
		// Constructors that take no adapter leave the view unset until setDragAdapter or
		// updateAdapter is called.
		if(mAdapter == null) return;
		AbsConfig config = mAdapter.m_config;
		setPadding(config.def_parent_left_padding, config.def_parent_top_padding, config.def_parent_right_padding, config.def_parent_bottom_padding);
		// Lets a dragged item, scaled up by BaseItem.onDragStart, draw beyond its slot and into
		// the padding.
		setClipChildren(false);
		setClipToPadding(false);
		if(itemDecoration == null)
		{
			itemDecoration = new ListItemDecoration(config.def_item_l, 1);
			addItemDecoration(itemDecoration);
		}
		// This also runs when the decoration already exists, so a new config's spacing replaces
		// the old one.
		itemDecoration.setDivideSpace(config.def_item_l);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
		setLayoutManager(linearLayoutManager);
		setAdapter(mAdapter);
		mAdapter.setRecyclerView(this);

		// The helper is attached only once. Later adapters reuse it, and its callback reads
		// whatever mAdapter is current.
		if(itemTouchHelper == null)
		{
			itemTouchHelper = new ItemTouchHelper(initDragCallBack());
			itemTouchHelper.attachToRecyclerView(this);
		}
	}

	protected DragCallBack initDragCallBack()
	{
		return new DragCallBack();
	}

	@Override
	@Deprecated
	public void setAdapter(@Nullable Adapter adapter)
	{
		super.setAdapter(adapter);
	}

	/**
	 * 设置支持拖拽的适配器
	 */
	public void setDragAdapter(AbsDragAdapter adapter)
	{
		mAdapter = adapter;
		init();
	}

	public void setDragCallBack(IDragCallBack dragCallBack)
	{
		this.dragCallBack = dragCallBack;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{
		// The press point is also caught here because a child may consume ACTION_DOWN before
		// onTouchEvent sees it; onDragStart then reports that point.
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		{
			x = (int)e.getRawX();
			y = (int)e.getRawY();
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				x = (int)e.getRawX();
				y = (int)e.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				x = (int)e.getRawX();
				y = (int)e.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				x = (int)e.getRawX();
				y = (int)e.getRawY();
				if(dragCallBack != null && dragView != null)dragCallBack.onDragMove(dragView, dragItemInfo, x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
				// -1 marks that there is no valid point after a cancel.
				x = -1;
				y = -1;
				break;
			default:
		}
		return super.onTouchEvent(e);
	}

	class DragCallBack extends ItemTouchHelper.Callback
	{
		@Override
		public void onSwiped(ViewHolder viewHolder, int direction)
		{
			//不支持侧滑
		}

		@Override
		public boolean isLongPressDragEnabled()
		{
			return mAdapter.isLongClickable();
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder)
		{
			int flag = 0;
			AbsDragAdapter.ItemInfo info = (AbsDragAdapter.ItemInfo)mAdapter.GetItemInfoByIndex(viewHolder.getAdapterPosition());
			// Dragging is allowed only after onDragStart has set dragView, in all four
			// directions, and swiping is off.
			if(info != null && dragView != null && info.canDrag())
				flag = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
			return flag;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target)
		{
			return mAdapter.onItemMove(source, target);
		}

		@Override
		public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target)
		{
			AbsDragAdapter.ItemInfo currentInfo = (AbsDragAdapter.ItemInfo)mAdapter.GetItemInfoByIndex(current.getAdapterPosition());
			AbsDragAdapter.ItemInfo targetInfo = (AbsDragAdapter.ItemInfo)mAdapter.GetItemInfoByIndex(target.getAdapterPosition());
			// Both the dragged item and the target item must allow a drop, on top of the default
			// check.
			return currentInfo != null && targetInfo != null && currentInfo.canDrop() && targetInfo.canDrop() &&
				   super.canDropOver(recyclerView, current, target);
		}

		@Override
		public void clearView(RecyclerView recyclerView, ViewHolder viewHolder)
		{
			// The steps run in order: the item scales back, the callback's onDragEnd runs, the
			// item is deleted if the drop point qualifies, and the adapter's onDragEnd runs. Then
			// dragView is cleared, so no new drag starts until onDragStart.
			super.clearView(recyclerView, viewHolder);
			if(dragView != null)
			{
				if(dragView instanceof BaseItem)
				{
					((BaseItem)dragView).onDragEnd();
				}
				if(dragCallBack != null)
				{
					dragCallBack.onDragEnd(dragView, dragItemInfo, x, y);
					if(dragCallBack.isDeleteItem(dragItemInfo, x, y))
					{
						mAdapter.onItemDelete(viewHolder);
						// After a delete, later isDeleteItem calls see (-1, -1) rather than the
						// drop point.
						x = -1;
						y = -1;
					}
				}
				mAdapter.onDragEnd(viewHolder);
				dragView = null;
			}
		}

		@Override
		public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy)
		{
			// A zero duration skips the animation that would return a deleted item to its slot.
			if(dragCallBack != null && dragCallBack.isDeleteItem(dragItemInfo, x, y))
			{
				return 0;
			}
			return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
		}
	}

	protected void onDragStart(ViewHolder viewHolder)
	{
		dragView = viewHolder.itemView;
		dragItemInfo = (AbsDragAdapter.ItemInfo)mAdapter.GetItemInfoByIndex(viewHolder.getAdapterPosition());
		// For an expandable row, the group view, not the whole container, is scaled and reported.
		if(viewHolder.itemView instanceof BaseItemContainer) dragView = ((BaseItemContainer)viewHolder.itemView).mGroupItem;
		if(dragView instanceof BaseItem)((BaseItem)dragView).onDragStart();
		if(dragCallBack != null)dragCallBack.onDragStart(dragView, dragItemInfo, x, y);
		itemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * Unlike init, this keeps any existing layout manager, leaves clipping as it is and ignores a
	 * null adapter. It sets the adapter last.
	 */
	public void updateAdapter(final AbsDragAdapter adapter)
	{
		if(adapter == null) return;
		mAdapter = adapter;
		AbsConfig config = mAdapter.m_config;
		setPadding(config.def_parent_left_padding, config.def_parent_top_padding, config.def_parent_right_padding, config.def_parent_bottom_padding);
		if(itemDecoration == null)
		{
			itemDecoration = new ListItemDecoration(config.def_item_l, 1);
			addItemDecoration(itemDecoration);
		}
		itemDecoration.setDivideSpace(config.def_item_l);
		if(getLayoutManager() == null)
		{
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
			setLayoutManager(linearLayoutManager);
		}
		if(itemTouchHelper == null)
		{
			itemTouchHelper = new ItemTouchHelper(initDragCallBack());
			itemTouchHelper.attachToRecyclerView(this);
		}
		setAdapter(mAdapter);
		mAdapter.setRecyclerView(this);
	}

	/**
	 * Coordinates are raw screen pixels. onDragMove comes only from this view's own ACTION_MOVE
	 * while dragView is set, and isDeleteItem is asked both at the drop and when the drop
	 * animation's length is chosen.
	 */
	public interface IDragCallBack
	{
		void onDragStart(View dragView, AbsDragAdapter.ItemInfo info, int x, int y);

		void onDragMove(View dragView, AbsDragAdapter.ItemInfo info, int x, int y);

		void onDragEnd(View dragView, AbsDragAdapter.ItemInfo info, int x, int y);

		boolean isDeleteItem(AbsDragAdapter.ItemInfo info, int x, int y);
	}
}
