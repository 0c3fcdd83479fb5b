/*
 * Frame that builds a DragRecycleView for its adapter, registers itself as the drag callback and
 * hands the list to the subclass's initUi. Subclasses decide which items may be deleted and where
 * the delete area lies. By default, a drop that meets both conditions hides the dragged view.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

public abstract class DragRecycleViewContainer extends FrameLayout implements DragRecycleView.IDragCallBack
{
	protected AbsDragAdapter mAdapter;
	protected DragRecycleView mDragRecycleView;

	public DragRecycleViewContainer(@NonNull Context context, AbsDragAdapter mAdapter)
	{
		super(context);
		this.mAdapter = mAdapter;
		initView();
	}

	/**
	 * No adapter is given here, so the inner list stays empty until setAdapter is called.
	 */
	public DragRecycleViewContainer(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		setClipChildren(false);
		// The list is not added as a child here; initUi receives it.
		mDragRecycleView = new DragRecycleView(getContext(), mAdapter);
		mDragRecycleView.setDragCallBack(this);
		initUi(mDragRecycleView);
	}

	protected abstract void initUi(RecyclerView recyclerView);

	/**
	 * 当前拖动item的view
	 */
	@Override
	public void onDragStart(View dragView, AbsDragAdapter.ItemInfo info, int x, int y)
	{

	}

	/**
	 * 正在拖动，当前的坐标x，y
	 */
	@Override
	public void onDragMove(View dragView, AbsDragAdapter.ItemInfo info, int x, int y)
	{

	}

	/**
	 * 拖拽结束，当前坐标x，y
	 */
	@Override
	public void onDragEnd(View dragView, AbsDragAdapter.ItemInfo info, int x, int y)
	{
		// For expandable rows, the dragged view is the group view. Every other drop sets it
		// visible again, undoing any hide left on that same view.
		if(isDeleteItem(info, x, y))
		{
			dragView.setVisibility(View.INVISIBLE);
		}
		else
		{
			dragView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否删除当前item  默认是可删除的item && 坐标在删除区域
	 */
	@Override
	public boolean isDeleteItem(AbsDragAdapter.ItemInfo info, int x, int y)
	{
		return canDeleteItem(info) && isInDeleteRect(x, y);
	}

	/**
	 * 是否是可以删除的item
	 */
	public abstract boolean canDeleteItem(AbsDragAdapter.ItemInfo info);

	/**
	 * 当前坐标是否在删除区域
	 */
	public abstract boolean isInDeleteRect(int x, int y);

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		int screenHeight = ShareData.m_screenHeight;
	}

	public void setAdapter(AbsDragAdapter adapter)
	{
		// Delegates to updateAdapter, which ignores null.
		mDragRecycleView.updateAdapter(adapter);
	}
}
