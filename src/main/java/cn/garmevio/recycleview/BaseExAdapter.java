/*
 * Drives a horizontal RecyclerView whose rows are groups that can expand to show a row of
 * sub-items. At most one row is tracked as open (m_hasOpen) and one group/sub-item pair as
 * selected (m_currentSel, m_currentSubSel); inserts and deletes shift these indices so they keep
 * pointing at the same rows. Each ItemInfo keeps its group id at m_uris[0] and its sub-item ids
 * after it, so a uri lookup gives a group index and a sub index that the selection, delete and
 * scroll methods work from. Touches on a container's group view or sub views go through onClick,
 * onLongClick, onDown and onUp to the group or sub handlers. These update the shared state, run
 * the container's open or close animation, scroll the list from its animation callback and notify
 * the listeners.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseExAdapter extends AbsDragAdapter
{
	/**
	 * getItemViewType returns this value for any row whose info is this class's ItemInfo and -1
	 * for any other row; onCreateViewHolder builds a holder only for this value and returns null
	 * for any other.
	 */
	protected final static int VIEW_TYPE_EX = (1 << 28);

	/**
	 * -1 means no row is open. onBindViewHolder reads this to set each container's open or closed
	 * state.
	 */
	protected int m_hasOpen = -1;//当前展开的项
	/**
	 * -1 means no sub-item is selected. SetSelectByIndex stores only values from 1 to
	 * m_uris.length - 1.
	 */
	protected int m_currentSubSel = -1;//当前选中的小项
	//展开动画播放时的滚动方式：true滚动到选中的子项居中，false父项居左
	protected boolean isScrollToSubOrGroup = true;

	public BaseExAdapter(final AbsExConfig config)
	{
		super(config);
	}

	/**
	 * Wraps the BaseItemContainer that onCreateViewHolder builds. It adds nothing to
	 * RecyclerView.ViewHolder.
	 */
	public static class ExViewHolder extends RecyclerView.ViewHolder
	{
		public ExViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public static abstract class ItemInfo extends AbsDragAdapter.ItemInfo
	{
		/**
		 * isGroupAllowOpen reads this flag. When it is false, a group click skips opening and
		 * closing and may only centre the group.
		 */
		public boolean m_allowOpen = true;//是否允许展开子项

		public int[] m_uris;//[0]是父项的ID,其它是子项的ID

		{
			// The instance initializer runs after the superclass constructor but before any
			// subclass constructor body, so m_uris[0] takes m_uri as it stands at that point. A
			// subclass has to replace m_uris to add sub-item ids.
			m_uris = new int[1];
			m_uris[0] = m_uri;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	//==================================================================================接口扩展部分start===================================================================================
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static interface OnItemClickListener<T extends ItemInfo> extends AbsAdapter.OnItemClickListener<AbsAdapter.ItemInfo>
	{
		/**
		 * onGroupClick passes -1 as subIndex for a tap on the group itself.
		 */
		void OnItemClick(T itemInfo, int index, int subIndex);//重写此回调可传入子类的ItemInfo的泛型对象

		void OnItemDown(T itemInfo, int index, int subIndex);
		void OnItemUp(T itemInfo, int index, int subIndex);
	}

	public static interface OnItemLongClickListener extends AbsAdapter.OnItemLongClickListener
	{
		/**
		 * onGroupLongClick passes -1 as subIndex for a long press on the group.
		 */
		boolean onItemLongClick(ItemInfo itemInfo, int index, int subIndex);//重写此回调可传入子类的ItemInfo的泛型对象
	}

	//父类扩展接口
	public <T extends ItemInfo> void setOnItemClickListener(final OnItemClickListener<T> onItemClickListener)
	{
		// The listener is stored in the base field. The sub-item click, down and up paths cast
		// that field to OnItemClickListener without checking, so a listener that serves sub-items
		// must implement this interface.
		super.setOnItemClickListener(onItemClickListener);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//==================================================================================接口扩展部分end===================================================================================

	protected abstract BaseItemContainer initItem(Context context, AbsExConfig config);

	/**
	 * Linear search that returns the first position holding val. It returns -1 when the array is
	 * null or holds no match.
	 */
	private static int indexOfUri(int[] array, int val)
	{
		int ret = -1;
		if(array != null)
		{
			for(int i = 0, size = array.length; i < size; ++i)
			{
				if(array[i] == val)
				{
					ret = i;
					break;
				}
			}
		}

		return ret;
	}


	//支持返回父项和子项的索引号
	public static int[] GetSubIndexByUri(final ArrayList<? extends ItemInfo> infoList, final int uri)
	{
		// Returns {group index, sub index}. The sub index is set only when the match is past
		// position 0, so a group id gives {i, -1}. For example, if row 2 has m_uris {50, 51, 52},
		// uri 52 gives {2, 2}, uri 50 gives {2, -1}, and an unknown uri gives {-1, -1}. When ids
		// repeat, the first row in list order wins.
		int[] index = new int[]{-1, -1};

		if(infoList != null)
		{
			for(int i = 0, size = infoList.size(); i < size; ++i)
			{
				int idx = indexOfUri(infoList.get(i).m_uris, uri);
				if(idx > -1)
				{
					index[0] = i;
					if(idx > 0)
					{
						index[1] = idx;
					}
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Matches only m_uris[0], so a sub-item id is never found here. Every entry must have a
	 * non-null m_uris.
	 */
	public <T extends ItemInfo> int GetGroupIndex(final ArrayList<T> infoList, final int uri)
	{
		int ret = -1;

		if(infoList != null)
		{
			for(int i = 0, size = infoList.size(); i < size; i++)
			{
				if(infoList.get(i).m_uris[0] == uri)
				{
					ret = i;
					break;
				}
			}
		}

		return ret;
	}

	@Override
	public void CancelSelect()
	{
		// The sub selection is cleared before the base call clears the rest of the selection.
		m_currentSubSel = -1;
		super.CancelSelect();
	}

	@Override
	public int SetSelectByIndex(final int index)
	{
		// The default subIndex of 1 is the first sub-item. A group with no sub-items (m_uris
		// length 1) fails the range check, so it falls back to plain group selection.
		return SetSelectByIndex(index, 1, true, true, true);
	}

	public int SetSelectByIndex(final int index, final int subIndex)
	{
		return SetSelectByIndex(index, subIndex, true, true, true);
	}
	//注:返回值在选中失败时返回-1
	//支持选择父项和子项
	public int SetSelectByIndex(final int index, final int subIndex, final boolean open, final boolean isScrollTo, final boolean notifyClick)
	{
		// Only the sub-item branch sets ret. The group branch below returns -1 whatever the base
		// call does.
		int ret = -1;

		ItemInfo info = (ItemInfo)GetItemInfoByIndex(index);
		if(info != null)
		{
			if(open)
			{
				// The row opens before the range check, so a group-only selection also expands the
				// row when open is true.
				setOpenIndex(index);
			}
			// A sub-item counts only for indices 1 to m_uris.length - 1. A value of 0 or -1, such
			// as the -1 that GetSubIndexByUri returns for a group uri, goes to the base group
			// selection.
			if(subIndex > 0 && subIndex < info.m_uris.length)
			{
				ret = index;
				m_currentSel = index;
				m_currentSubSel = subIndex;
				//滚动设置
				if(isScrollTo)
				{
					// The offset puts the row's left edge where the centre of sub-item subIndex
					// lands on def_parent_center_x. For example, with center_x 540, item_l 10,
					// item_w 100, left padding 20, sub_w 80, sub_padding_l 5, sub_l 10 and
					// subIndex 3, the distance is 10+100+20 + 95*2 + 10 + 40 = 370, so the offset
					// is 170.
					int offset = m_config.def_parent_center_x
							- (m_config.def_item_l + m_config.def_item_w + m_config.def_parent_left_padding
							+ (((AbsExConfig)m_config).def_sub_w + ((AbsExConfig)m_config).def_sub_padding_l + ((AbsExConfig)m_config).def_sub_l) * (subIndex - 1)
							+ ((AbsExConfig)m_config).def_sub_l + ((AbsExConfig)m_config).def_sub_w / 2) ;
					((LinearLayoutManager)m_parent.getLayoutManager()).scrollToPositionWithOffset(m_currentSel, offset);
				}
				if(notifyClick)
				{
					//回调设置
					if(m_onItemClickListener != null)
					{
						// The info is fetched again for the stored selection and passed with the
						// sub index to the extended callback.
						ItemInfo selInfo = (ItemInfo)GetItemInfoByIndex(m_currentSel);
						((OnItemClickListener<ItemInfo>)m_onItemClickListener).OnItemClick(selInfo, m_currentSel, m_currentSubSel);
					}
				}
				// A full refresh makes every bound container redraw its open and selected state
				// through onBindViewHolder.
				notifyDataSetChanged();
			}
			else
			{
				// The base call selects the group; m_currentSubSel is not changed here.
				super.SetSelectByIndex(index, isScrollTo, notifyClick);
			}
		}

		return ret;
	}

	@Override
	public int SetSelectByUri(final int uri)
	{
		return SetSelectByUri(uri, true, true, true);
	}

	@Override
	public int SetSelectByUri(final int uri, final boolean isScrollTo, final boolean notifyClick)
	{
		// The uri may be a group id or a sub-item id. A group id yields sub index -1, which routes
		// to group selection.
		int[] index = GetSubIndexByUri((ArrayList<? extends ItemInfo>)(ArrayList<?>)m_infoList, uri);
		return SetSelectByIndex(index[0], index[1], true, isScrollTo, notifyClick);
	}

	public int[] GetSubIndexByUri(final int val)
	{
		return GetSubIndexByUri((ArrayList<? extends ItemInfo>)(ArrayList<?>)m_infoList, val);
	}

	public int SetSelectByUri(final int uri, final boolean open, final boolean isScrollTo, final boolean notifyClick)
	{
		int[] index = GetSubIndexByUri((ArrayList<? extends ItemInfo>)(ArrayList<?>)m_infoList, uri);
		return SetSelectByIndex(index[0], index[1], open, isScrollTo, notifyClick);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//==================================================================================根据父项选择Action start===================================================================================
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public int SetSelectByUri(final int uri, final int subIndex)
	{
		return SetSelectByUri(uri, subIndex, true, true, true);
	}

	public int SetSelectByUri(final int uri, final int subIndex, final boolean open, final boolean isScrollTo, final boolean notifyClick)
	{
		// Here uri must be a group id (m_uris[0]), and the caller supplies the sub index instead
		// of taking it from the uri.
		int index = GetGroupIndex((ArrayList)m_infoList, uri);
		return SetSelectByIndex(index, subIndex, open, isScrollTo, notifyClick);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//==================================================================================根据父项选择Action end===================================================================================
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean HasId(int uri)
	{
		return super.HasId(uri);
	}

	public boolean HasSubId(final int uri)
	{
		// Only a sub-item id gives true. A group id leaves index[1] at -1, so the result is false.
		boolean ret = false;

		int[] index = GetSubIndexByUri(uri);
		if(index[0] > -1 && index[1] > -1)
		{
			ret = true;
		}

		return ret;
	}

	public ItemInfo GetGroupItemInfoByIndex(final int index)
	{
		ItemInfo info = null;

		// Returns null when the row holds a base-type info rather than this class's ItemInfo.
		AbsAdapter.ItemInfo itemInfo = GetItemInfoByIndex(index);
		if(itemInfo instanceof ItemInfo)
		{
			info = (ItemInfo)itemInfo;
		}

		return info;
	}

	public int GetGroupUriByIndex(final int index)
	{
		int ret = -1;
		ItemInfo info = (ItemInfo)GetItemInfoByIndex(index);
		if(info != null)
		{
			// Uses m_uri when m_uris has been set to null.
			if(info.m_uris != null)
			{
				ret = info.m_uris[0];
			}
			else
			{
				ret = info.m_uri;
			}
		}

		return ret;
	}

	public ItemInfo GetGroupItemInfoByUri(final int uri)
	{
		ItemInfo ret = null;

		if(m_infoList != null)
		{
			for(int i = 0, size = m_infoList.size(); i < size; ++i)
			{
				ItemInfo info = (ItemInfo)m_infoList.get(i);

				// Compares only m_uris[0], so a sub-item id finds nothing. Every entry needs a
				// non-null m_uris.
				if(info.m_uris[0] == uri)
				{
					ret = info;
					break;
				}
			}
		}

		return ret;
	}

	public int GetGroupUriByUri(final int uri)
	{
		// Returns the group id of the row that owns uri, whether uri is a group id or a sub-item
		// id, or -1 if no row owns it. m_infoList must be non-null here.
		int ret = -1;
		for(int i = 0, size = m_infoList.size(); i < size; ++i)
		{
			ItemInfo info = (ItemInfo)m_infoList.get(i);
			if(indexOfUri(info.m_uris, uri) > -1)
			{
				ret = info.m_uris[0];
				break;
			}
		}


		return ret;
	}

	@Override
	public void AddItem(int index, AbsAdapter.ItemInfo info)
	{
		if(m_infoList != null && info != null)
		{
			// Inserting at the head shifts any selected row down by one. For example, if
			// m_currentSel is 3 and an item is inserted at 2, it becomes 4. Appending past the end
			// never moves the selection, because no row sits at or after that index.
			if(index <= 0)
			{
				m_infoList.add(0, info);
				if(m_currentSel >= 0)
				{
					m_currentSel++;
				}
			}
			else if(index < m_infoList.size())
			{
				m_infoList.add(index, info);
				if(m_currentSel >= index)
				{
					m_currentSel++;
				}
			}
			else
			{
				m_infoList.add(info);
			}
			////////////////////////////////////
			if(m_hasOpen >= index)
			{
				m_hasOpen++;
			}

			/////////////////////////////////
			//更新显示
			notifyItemInserted(index);
			// Every row from index to the end is rebound, so the position stored as each
			// container's tag stays current.
			notifyItemRangeChanged(index, m_infoList.size() - index);
		}
	}

	@Override
	public int DeleteItemByIndex(int index)
	{
		int ret = -1;
		// An out-of-range index returns -1 and changes nothing.
		if(m_infoList != null && m_infoList.size() > index && index >= 0)
		{
			ret = index;
			if(m_currentSel > index)
			{
				m_currentSel--;
			}
			else if(m_currentSel == index)
			{
				m_currentSel = -1;
				m_currentSubSel = -1;
			}
			////////////////
			if(m_hasOpen > index)
			{
				m_hasOpen--;
			}
			else if(m_hasOpen == index)
			{
				m_hasOpen = -1;
			}
			//////////////
			m_infoList.remove(index);

			/////////////////////////////////////////
			notifyItemRemoved(index);
			notifyItemRangeChanged(index, m_infoList.size() - index);
		}

		return ret;
	}

	@Override
	public int DeleteItemByUri(int uri)
	{
		// Takes the owning group's index, so a sub-item id deletes its whole group. An unknown uri
		// gives -1, which DeleteItemByIndex rejects.
		int idx = GetSubIndexByUri((ArrayList<? extends ItemInfo>)(ArrayList<?>)m_infoList, uri)[0];
		return DeleteItemByIndex(idx);
	}

	@Override
	public int getItemViewType(int position)
	{
		int ret = -1;

		if(GetItemInfoByIndex(position) instanceof ItemInfo)
		{
			ret = VIEW_TYPE_EX;
		}

		return ret;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int viewType)
	{
		RecyclerView.ViewHolder ret = null;

		if(viewType == VIEW_TYPE_EX)
		{
			// initItem supplies the container, which is sized to def_item_w by def_item_h.
			BaseItemContainer item = initItem(p.getContext(), (AbsExConfig)m_config);
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(m_config.def_item_w, m_config.def_item_h);
			item.setLayoutParams(lp);
			ret = new ExViewHolder(item);
		}

		return ret;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The base binding runs first, then the container-specific state is applied on top.
		super.onBindViewHolder(holder, position);

		if(getItemViewType(position) == VIEW_TYPE_EX)
		{
			BaseItemContainer container = (BaseItemContainer)holder.itemView;
			container.setItemInfo((ItemInfo)GetItemInfoByIndex(position), position);
			// The tag records the bound position.
			container.setTag(position);
			container.mGroupItem.setVisibility(View.VISIBLE);
			if(m_hasOpen == position)
			{
				container.setState(true);
			}
			else
			{
				container.setState(false);
			}
			// A highlight is shown only when this row is the selected group and a sub-item is
			// selected.
			if(m_currentSel == position && m_currentSubSel != -1)
			{
				container.setSelected(m_currentSubSel);
			}
			else
			{
				container.setUnSelected();
			}

			// Holders are reused across positions, so the touch listener is set again on every sub
			// view and on the group view at each bind.
			for(int i = 0; i < container.mSubItems.size(); i++)
			{
				container.mSubItems.get(i).setOnTouchListener(mOnEventListener);
			}
			container.mGroupItem.setOnTouchListener(mOnEventListener);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//===========================================================================================触摸事件处理===========================================================================================
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onClick(View v)
	{
		// Only views whose direct parent is a container are handled here. Their row position is
		// checked against the list, and any other view goes to the base handler.
		if(v.getParent() instanceof BaseItemContainer)
		{
			int pos = getAdapterPosition((View)v.getParent());
			if(pos >= 0 && pos < m_infoList.size())
			{
				if(v instanceof BaseGroup)//父项
				{
					onGroupClick((BaseGroup)v, pos);
				}
				else if(v instanceof BaseItem)//子项
				{
					onSubClick((BaseItem)v, pos);
				}
			}
		}
		else
		{
			super.onClick(v);
		}
	}

	protected void onGroupClick(final BaseGroup v, final int index)
	{
		// The order is the view's own click, then the listeners, then opening or closing.
		v.onClick();
		if(m_onItemClickListener != null)
		{
			AbsAdapter.ItemInfo info = GetItemInfoByIndex(index);
			m_onItemClickListener.OnItemClick(info, index);
			// An extended listener receives both the base callback and the three-argument callback
			// with subIndex -1.
			if(m_onItemClickListener instanceof OnItemClickListener)
			{
				((OnItemClickListener<ItemInfo>)m_onItemClickListener).OnItemClick((ItemInfo)info, index, -1);
			}
		}
		//展开动画
		final BaseItemContainer container = (BaseItemContainer)v.getParent();
		if(isGroupAllowOpen(index))
		{
			// Closing clears m_hasOpen and centres the group.
			if(container.isOpen)
			{
				m_hasOpen = -1;
				container.onClose();
				scrollByCenter(container.mGroupItem);
			}
			else
			{
				//如果有打开就先关闭
				if(m_hasOpen != -1 && m_hasOpen != index)
				{
					closeItem(m_hasOpen);
				}
				m_hasOpen = index;
				// Sub views are created before listeners are attached and before the open
				// animation starts.
				container.addItemViews();
				for(int i = 0; i < container.mSubItems.size(); i++)
				{
					container.mSubItems.get(i).setOnTouchListener(mOnEventListener);
				}
				container.onOpen();
				// When this group holds the sub selection, the highlight is restored, and each
				// animation step either centres that sub-item or slides the group toward the left.
				if(m_currentSel == index && m_currentSubSel != -1)
				{
					final BaseItem item = container.setSelected(m_currentSubSel);
					container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
					{
						@Override
						public void onChange(float percent)
						{
							//默认由Group打开时所选中项自动滚动到居中
							if(isScrollToSubOrGroup)
							{
								scrollByCenter(item);
							}
							else
							{
								scrollByLeft(container.mGroupItem, percent);
							}
						}
					});
				}
				else
				{
					// With no sub selection here, each animation step slides the group toward the
					// left edge by the fraction percent.
					container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
					{
						@Override
						public void onChange(float percent)
						{
							scrollByLeft(container.mGroupItem, percent);
						}
					});
				}
			}
		}
		else//由于默认走滚动到居中，所以要做此处理
		{
			// A group that cannot open only centres itself, and only when isItemScrollToCenter
			// allows it.
			if(isItemScrollToCenter(index))
			{
				scrollByCenter(container.mGroupItem);
			}
		}
	}

	protected void onSubClick(final BaseItem v, final int index)
	{
		v.onClick();//子类自己处理点击动画
		BaseItemContainer container = (BaseItemContainer)v.getParent();
		// The old selected row is rebound so its highlight clears.
		if(m_currentSel != -1 && m_currentSel != index)
		{
			notifyItemChanged(m_currentSel);
		}
		// The sub index is v's child position in the container.
		m_currentSubSel = container.indexOfChild(v);
		m_currentSel = index;
		container.setSelected(m_currentSubSel);

		scrollByCenter(v);
		//展开动画
		if(m_hasOpen != index)
		{
			notifyItemChanged(m_hasOpen);
			m_hasOpen = index;
			container.onOpen();
			container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
			{
				@Override
				public void onChange(float percent)
				{
					scrollByCenter(v);
				}
			});
		}
		//展开动画 end

		//子类的点击事件处理
		if(m_onItemClickListener != null)
		{
			// The listener fires after the selection and opening are done, with the stored group
			// and sub index.
			ItemInfo info = (ItemInfo)GetItemInfoByIndex(m_currentSel);
			((OnItemClickListener<ItemInfo>)m_onItemClickListener).OnItemClick(info, m_currentSel, m_currentSubSel);
		}
	}

	@Override
	protected boolean onLongClick(View view)
	{
		boolean ret = false;

		// Routing matches onClick, but the long-click result is returned.
		if(view.getParent() instanceof BaseItemContainer)
		{
			int pos = getAdapterPosition((View)view.getParent());
			if(pos >= 0 && pos < m_infoList.size())
			{
				if(view instanceof BaseGroup)//父项
				{
					ret = onGroupLongClick((BaseGroup)view, pos);
				}
				else if(view instanceof BaseItem)//子项
				{
					ret = onSubLongClick((BaseItem)view, pos);
				}
			}
		}
		else
		{
			ret = super.onLongClick(view);
		}

		return ret;
	}

	protected boolean onGroupLongClick(final BaseGroup v, final int index)
	{
		boolean ret = false;

		// The listener goes first. A true result means it handled the press; the view then gets
		// its own long-click, and if that returns false, onReStore is called on mOnEventListener.
		// A false result may start a drag instead.
		AbsAdapter.ItemInfo info = GetItemInfoByIndex(index);
		if(m_onItemLongClickListener != null)
		{
			if(m_onItemLongClickListener instanceof OnItemLongClickListener)
			{
				ret = ((OnItemLongClickListener)m_onItemLongClickListener).onItemLongClick((ItemInfo)info, index, -1);
			}
			else
			{
				ret = m_onItemLongClickListener.onItemLongClick(info, index);
			}
		}
		if(ret)//执行长按回调后
		{
			if(!v.onLongClick())
			{
				mOnEventListener.onReStore();
			}
		}
		else
		{
			if(info != null)
			{
				if(((ItemInfo)info).canDrag()
				   && m_parent instanceof DragRecycleView)
				{
					// When the open row lies before this one, closing it removes its sub-items'
					// width from the left, so the list first scrolls back by that width. For
					// example, 3 sub-items with sub_w 80 and sub_l 10 give a scroll of -270.
					if(index > m_hasOpen && m_hasOpen != -1)
					{
						BaseItemContainer tmp = getVisibleItem(m_hasOpen);
						if(tmp != null)
						{
							//让已打开的项关闭
							m_parent.smoothScrollBy(-getSubItemsWidth(m_hasOpen), 0);
						}
					}
					// In this drag branch, the drag starts with no row left open.
					closeItem(m_hasOpen);
					m_hasOpen = -1;
					ret = onDragStart(((DragRecycleView)m_parent).getChildViewHolder((View)v.getParent()));
				}
			}
		}

		return ret;
	}

	protected boolean onSubLongClick(final BaseItem v, final int index)
	{
		boolean ret = false;

		// A sub-item long press never starts a drag.
		int subIdx = ((BaseItemContainer)v.getParent()).indexOfChild(v);
		if(m_onItemLongClickListener != null)
		{
			AbsAdapter.ItemInfo info = GetItemInfoByIndex(index);
			if(m_onItemLongClickListener instanceof OnItemLongClickListener)
			{
				ret = ((OnItemLongClickListener)m_onItemLongClickListener).onItemLongClick((ItemInfo)info, index, subIdx);
			}
			else
			{
				ret = m_onItemLongClickListener.onItemLongClick(info, subIdx);
			}
		}
		if(ret)//执行长按回调后
		{
			if(!v.onLongClick())
			{
				mOnEventListener.onReStore();
			}
		}

		return ret;
	}

	@Override
	protected void onDown(View v)
	{
		// Only presses on sub views reach OnItemDown; a press on the group view of a container
		// does nothing here.
		if(v.getParent() instanceof BaseItemContainer)
		{
			BaseItemContainer parent = (BaseItemContainer)v.getParent();
			int index = getAdapterPosition(parent);
			ItemInfo info = GetGroupItemInfoByIndex(index);
			if(info != null && v instanceof BaseItem)
			{
				int subIdx = parent.indexOfChild(v);
				if(m_onItemClickListener != null)
				{
					((OnItemClickListener<ItemInfo>)m_onItemClickListener).OnItemDown(info, index, subIdx);
				}
			}
		}
		else
		{
			super.onDown(v);
		}
	}

	@Override
	protected void onUp(View v)
	{
		// Like onDown, only sub views reach OnItemUp.
		if(v.getParent() instanceof BaseItemContainer)
		{
			BaseItemContainer parent = (BaseItemContainer)v.getParent();
			int index = getAdapterPosition(parent);
			ItemInfo info = (ItemInfo)GetItemInfoByIndex(index);
			if(info != null && v instanceof BaseItem)
			{
				int subIdx = parent.indexOfChild(v);
				if(m_onItemClickListener != null)
				{
					((OnItemClickListener<ItemInfo>)m_onItemClickListener).OnItemUp(info, index, subIdx);
				}
			}
		}
		else
		{
			super.onUp(v);
		}
	}

	@Override
	public void onDragEnd(RecyclerView.ViewHolder holder)
	{
		// Only containers are reported, with the holder's adapter position after the drag.
		if(holder.itemView instanceof BaseItemContainer)
		{
			int index = holder.getAdapterPosition();
			if(m_onDragCallBack != null)
			{
				AbsDragAdapter.ItemInfo info = (AbsDragAdapter.ItemInfo)GetItemInfoByIndex(index);
				m_onDragCallBack.onDragEnd(info, index);
			}
		}
	}

	/**
	 * 获取所有子项的总宽度
	 */
	protected int getSubItemsWidth(final int index)
	{
		// The width is (def_sub_w + def_sub_l) times the sub-item count. For example, m_uris of
		// length 4 gives 3 sub-items, so 3 × 90 = 270 with the numbers above. A missing info gives
		// 0.
		int ret = 0;
		ItemInfo info = (ItemInfo)GetItemInfoByIndex(index);
		if(info != null)
		{
			int num = info.m_uris.length - 1;//子项个数
			ret = ((((AbsExConfig)m_config).def_sub_w + ((AbsExConfig)m_config).def_sub_l)) * num;
		}
		return ret;
	}

	//关闭屏幕中原先打开的项(不在屏幕上则刷新该项)
	protected void closeItem(final int index)
	{
		// A visible row animates shut. An off-screen row is rebound, and onBindViewHolder then
		// applies m_hasOpen.
		BaseItemContainer tmp = getVisibleItem(index);
		if(tmp != null)
		{
			tmp.onClose();
		}
		else
		{
			notifyItemChanged(index);
		}
	}

	//根据视图还原指定项
	protected void refreshItem(final int pos)
	{
		// Applies the current open and selected state straight to a visible container without
		// rebinding it. An off-screen row is rebound instead.
		BaseItemContainer container = getVisibleItem(pos);
		if(container != null)
		{
			if(m_hasOpen == pos)
			{
				container.onOpen();
			}
			else
			{
				container.onClose();
			}
			//选中处理
			if(m_currentSel == pos)
			{
				container.setSelected(m_currentSubSel);
			}
			else
			{
				container.setUnSelected();
			}
		}
		else
		{
			notifyItemChanged(pos);
		}
	}

	//==================================================================================工具函数start===================================================================================

	/**
	 * 当前项(也可以是父项)是否允许打开
	 */
	protected boolean isGroupAllowOpen(final int index)
	{
		// Defaults to true when there is no info at the index.
		boolean ret = true;
		ItemInfo info = (ItemInfo)GetItemInfoByIndex(index);
		if(info != null)
		{
			ret = info.m_allowOpen;
		}

		return ret;
	}

	//获取当前屏幕中指定位置的视图(如果返回值为null，说明当前项不在屏幕上)
	@Override
	public BaseItemContainer getVisibleItem(final int position)
	{
		// Scans only the children the layout manager currently holds, comparing adapter positions.
		// It returns null when the row is not laid out.
		BaseItemContainer ret = null;
		LinearLayoutManager layoutManager = (LinearLayoutManager)m_parent.getLayoutManager();
		int i = 0;
		for(; i < layoutManager.getChildCount(); ++i)
		{
			if(layoutManager.getChildAt(i) instanceof BaseItemContainer)
			{
				ret = (BaseItemContainer)layoutManager.getChildAt(i);
				int tmp = getAdapterPosition(ret);
				if(tmp == position)
				{
					break;
				}
				ret = null;
			}
		}

		return ret;
	}
	//==================================================================================工具函数end===================================================================================

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//==================================================================================滚动列表Action start===================================================================================
	//外部单独使用
	public void setScrollToSubOrGroup(final boolean scrollToSubOrGroup)
	{
		isScrollToSubOrGroup = scrollToSubOrGroup;
	}

	//根据居左滚动动画
	protected void scrollByLeft(final View target, final float percent)
	{
		// Moves the list so that target's left edge approaches the parent's left edge plus
		// def_item_l; each call covers the fraction percent of the remaining distance. For
		// example, with target at x 400, parent left 0 and item_l 10, the distance is 390, and
		// percent 0.5 scrolls 195.
		if(target != null && m_parent != null)
		{
			float parentLeft = m_parent.getLeft();
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			float dis = location[0] - parentLeft - m_config.def_item_l;
			m_parent.smoothScrollBy((int)(dis * percent), 0);
		}
	}

	//滚动到居中位置
	@Override
	public void scrollToCenterByUri(final int index)
	{
		// A group uri gives sub index -1, which goes into the offset formula as it stands.
		int[] indexes = GetSubIndexByUri((ArrayList<? extends ItemInfo>)(ArrayList<?>)m_infoList, index);
		scrollToCenterByIndex(indexes[0], indexes[1], true);
	}

	@Override
	public void scrollToCenterByIndex(final int index)
	{
		// The default sub index is 1, the first sub-item.
		scrollToCenterByIndex(index, 1, true);
	}

	public void scrollToCenterByIndex(final int index, final int subIndex, final boolean open)
	{
		if(m_infoList != null && m_infoList.size() > index && index >= 0)
		{
			//位移量 = 两视图间的差值 + bar长 - 父视图横向中点值
			int offset = (m_config.def_item_l + m_config.def_item_w)
					+ (((AbsExConfig)m_config).def_sub_w + ((AbsExConfig)m_config).def_sub_padding_l + ((AbsExConfig)m_config).def_sub_l) * (subIndex - 1)
					+ ((AbsExConfig)m_config).def_sub_l + ((AbsExConfig)m_config).def_sub_w / 2
					- m_config.def_parent_center_x;

			// The row opens whatever open is; open only chooses between a smooth scroll and an
			// instant one.
			setOpenIndex(index);
			if(open)
			{
				m_parent.smoothScrollBy(offset, 0);
			}
			else
			{
				m_parent.scrollBy(offset, 0);
			}
		}
	}

	//只处理父项
	public void scrollToGroupByUri(final int index)
	{
		// Matches only group ids.
		scrollToGroupByIndex(GetGroupIndex((ArrayList)m_infoList, index), true);
	}

	public void scrollToGroupByIndex(final int index, final boolean open)
	{
		// open expands the row. Otherwise an open row at this index is collapsed. In both cases
		// the row's left edge is then aligned to def_parent_left_padding.
		if(m_infoList != null && m_infoList.size() > index && index >= 0)
		{
			if(open)
			{
				setOpenIndex(index);
			}
			else
			{
				//如果当前项是展开的话，讲展开项进行隐藏
				if(m_hasOpen == index)
				{
					notifyItemChanged(index);
					m_hasOpen = -1;
				}
			}
			//水平滚动条滚到当前index
			((LinearLayoutManager)m_parent.getLayoutManager()).scrollToPositionWithOffset(index, -m_config.def_parent_left_padding);
		}
	}
	//==================================================================================滚动列表Action End===================================================================================
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//==================================================================================设置展开项 start===================================================================================
	public void setOpenIndex(final int index)
	{
		// Does nothing if the row is already open. Otherwise it rebinds the old and the new open
		// rows so onBindViewHolder applies the change; -1 closes the open row.
		if(m_hasOpen != index)
		{
			int old = m_hasOpen;
			m_hasOpen = index;
			if(old != -1)
			{
				notifyItemChanged(old);
			}
			if(m_hasOpen != -1)
			{
				notifyItemChanged(m_hasOpen);
			}
		}
	}

	public int getOpenIndex()
	{
		return m_hasOpen;
	}
	//==================================================================================设置展开项 end===================================================================================
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



}
