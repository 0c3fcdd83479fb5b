/*
 * Base row view. Subclasses bind data and draw selection. Drag feedback is built in: the view
 * scales up at once when a drag starts and animates back to normal size when it ends.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseItem<T extends AbsAdapter.ItemInfo> extends FrameLayout implements IItem, IDrag
{
	protected AbsConfig mConfig;
	/**
	 * Scale factor while dragged; for example, 1.07 makes a 100 px item draw about 107 px wide.
	 * DragRecycleView turns off child clipping so the larger item is not cut off.
	 */
	protected float mDragScale = 1.07f;
	protected int mDuration = 80;

	public BaseItem(@NonNull Context context)
	{
		this(context, (AttributeSet)null);
	}

	public BaseItem(@NonNull Context context, AbsConfig config)
	{
		this(context, (AttributeSet)null);
		// The config is set only after the delegating constructor returns, so it is still null
		// during FrameLayout construction.
		mConfig = config;
	}

	public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public abstract void SetData(T info, int position);

	@Override
	public abstract void onSelected();

	@Override
	public abstract void onUnSelected();

	@Override
	public abstract void onClick();

	@Override
	public boolean onLongClick()
	{
		return false;
	}

	@Override
	public void onDragStart()
	{
		setScaleX(mDragScale);
		setScaleY(mDragScale);
	}

	@Override
	public void onDragEnd()
	{
		animate().setDuration(mDuration).scaleX(1f).scaleY(1f).start();
	}
}
