/*
 * Head view of an expandable row: a BaseItem typed to the expandable adapter's ItemInfo.
 * BaseItemContainer shows it first and calls its onOpen and onClose when the row expands or folds.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseGroup<T extends BaseExAdapter.ItemInfo> extends BaseItem<T> implements IGroup
{
	public BaseGroup(@NonNull Context context)
	{
		super(context);
	}

	public BaseGroup(@NonNull Context context, AbsConfig config)
	{
		super(context, config);
	}

	public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
