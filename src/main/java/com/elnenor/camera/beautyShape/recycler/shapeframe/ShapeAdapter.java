/*
 * Backs a horizontally scrolling shape list that mixes two kinds of entry: standalone recommended
 * entries (view type 1), each drawn as a single ShapeItemView cell, and other entries, each drawn
 * by the base adapter as an expandable group container. While binding, the adapter asks the
 * ShapeListener whether each entry or sub-entry should show a tip. Clicks update the selection
 * fields shared with the base adapter (m_currentSel, m_currentSubSel, m_hasOpen) and then scroll
 * the RecyclerView to center the tapped cell or slide an opened group left. When a group opens
 * with no sub-selection of its own, a child is picked once its open animation reaches full
 * progress.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty.shape.ShapeContainer;
import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.recycleview.OnItemClickListenerAdapter;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;

public class ShapeAdapter extends BaseExAdapter {

    public ShapeAdapter(ShapeFrameConfig config) {
        super(config);
        frameConfig = config;
        // Sets a 0.82 touch scale on the shared touch listener, which is later attached to every
        // standalone cell and to every sub-item.
        mOnEventListener.setTouchScale(0.82f);
    }

    /**
     * Kept so that onCreateViewHolder can build ShapeItemView cells with the same config the base
     * adapter received.
     */
    private ShapeFrameConfig frameConfig;

    @Override
    public int getItemViewType(int position) {
        //根据m_infoList 判断是哪个类型的itemview
        if (m_infoList.get(position) instanceof ShapeItemInfo) {
            // Type 1 is reserved for recommended entries, and onCreateViewHolder and
            // onBindViewHolder test for the same value.
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected BaseItemContainer initItem(Context context, AbsExConfig config) {
        return new ShapeItemContainer(context, config);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final int viewType = getItemViewType(position);
        if (viewType == 1) {
            ShapeItemView itemView = (ShapeItemView) holder.itemView;
            if (listener != null) {
                ShapeItemInfo info = (ShapeItemInfo) m_infoList.get(position);
                // A recommended item holds one ShapeEntry in m_ex, while a group item holds a list
                // of entries.
                info.isShowTips = listener.shouldShowTips((ShapeContainer.ShapeEntry) info.m_ex, position);
            }
            itemView.SetData(m_infoList.get(position), position);
            // The adapter position stored here is read back in onClick to find the cell's info.
            itemView.setTag(position);

            if (m_currentSel == position) {
                itemView.onSelected();
            } else {
                itemView.onUnSelected();
            }
            itemView.setOnTouchListener(mOnEventListener);
        } else {
            if (listener != null) {
                boolean isShow = false;
                ItemInfo info = (ItemInfo) m_infoList.get(position);
                if (info != null && info.m_ex != null) {
                    ArrayList<ShapeContainer.ShapeEntry> child = (ArrayList<ShapeContainer.ShapeEntry>) info.m_ex;
                    // The loop starts at index 1, so child 0 is never asked about tips.
                    // m_isShowTips must be at least as long as the child list.
                    for (int i = 1; i < child.size(); i++) {
                        ShapeContainer.ShapeEntry entry = child.get(i);
                        boolean isShowTip = listener.shouldShowTips(entry, position);
                        info.m_isShowTips[i] = isShowTip;
                        isShow |= isShowTip;
                    }
                }
                // The group shows a tip if any checked child does. For example, children 1 and 2
                // returning false and true give true.
                info.isShowTips = isShow;
            }

            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onClick(View v) {
        // Views whose parent is a group container (headers and sub-items) go to the base handler.
        // Everything else here is a standalone recommended cell.
        if (v.getParent() instanceof BaseItemContainer) {
            super.onClick(v);
        } else {
            final BaseItem item = (BaseItem) v;
            if (item != null && item.getTag() != null) {
                int position = (Integer) item.getTag();
                if (item instanceof ShapeItemView) {
                    // Selecting a standalone cell closes any open group and clears the
                    // sub-selection, so only one selection exists at a time.
                    if (m_hasOpen != -1) {
                        closeItem(m_hasOpen);
                        m_hasOpen = -1;
                    }
                    int lastSubSel = m_currentSubSel;
                    m_currentSubSel = -1;
                    item.onSelected();
                    int lastSel = m_currentSel;
                    // Only the previously selected cell is refreshed, so that it redraws as
                    // unselected.
                    if (lastSel != position) {
                        notifyItemChanged(lastSel);
                        m_currentSel = position;
                    }
                    // 从展开的子项切回时延迟居中，等待收起动画
                    if (m_currentSel >= lastSel) {
                        // When moving right or re-tapping, centering waits 250 ms only if a
                        // sub-item was selected before. For example, lastSel 2, position 5 and
                        // lastSubSel 0 give a 250 ms delay.
                        runDelayed(() -> scrollByCenter(item), lastSubSel != -1 ? 250L : 0L);
                    } else {
                        runDelayed(() -> scrollByCenter(item), 0L);
                    }
                }
                item.onClick();
                // Passes -1 as the child index because standalone cells have no children.
                if (m_onItemClickListener != null) {
                    ((BaseExAdapter.OnItemClickListener) m_onItemClickListener)
                            .OnItemClick((BaseExAdapter.ItemInfo) m_infoList.get(position), position, -1);
                }
            }
        }
    }

    private ShapeListener listener;


    /**
     * This is -1 when nothing is selected, as set in onClick for standalone cells.
     */
    public int getSelectedIndex() {
        return m_currentSel;
    }

    public int getSelectedSubIndex() {
        return m_currentSubSel;
    }

    public ShapeFrameConfig getShapeConfig() {
        return frameConfig;
    }

    public ShapeContainer.ShapeEntry getShapeEntry(int groupPos, int childPos) {
        ShapeContainer.ShapeEntry entry = null;
        // Out-of-range group or child indexes yield null. A childPos of -1 reads m_ex itself as a
        // single entry, which fits recommended items.
        if (m_infoList != null && m_infoList.size() > groupPos && groupPos >= 0) {
            if (childPos != -1) {
                ArrayList<ShapeContainer.ShapeEntry> child = (ArrayList<ShapeContainer.ShapeEntry>) ((ItemInfo) m_infoList.get(groupPos)).m_ex;
                if (null != child && child.size() > childPos) {
                    entry = child.get(childPos);
                }
            } else {
                entry = (ShapeContainer.ShapeEntry) ((ItemInfo) m_infoList.get(groupPos)).m_ex;
            }
        }
        return entry;
    }

    public static final class ShapeViewHolder extends RecyclerView.ViewHolder {

        public ShapeViewHolder(View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // For types the base adapter does not handle, it returns null. Type 1 then gets a
        // ShapeItemView sized to the config's default item width and height.
        if (holder == null && viewType == 1) {
            FrameLayout layout = new ShapeItemView(parent.getContext(), frameConfig);
            layout.setLayoutParams(new RecyclerView.LayoutParams(m_config.def_item_w, m_config.def_item_h));
            holder = new ShapeViewHolder(layout);
        }
        return holder;
    }

    @Override
    protected void onGroupClick(BaseGroup group, final int position) {
        group.onClick();

        BaseExAdapter.ItemInfo info = (BaseExAdapter.ItemInfo) m_infoList.get(position);
        if (m_onItemClickListener != null && m_onItemClickListener instanceof BaseExAdapter.OnItemClickListener) {
            ((BaseExAdapter.OnItemClickListener) m_onItemClickListener).OnItemClick(info, position);
        }

        final BaseItemContainer container = (BaseItemContainer) group.getParent();
        // Tapping an already open group closes it and recenters its header.
        if (container.isOpen) {
            m_hasOpen = -1;
            container.onClose();
            scrollByCenter(container.mGroupItem);
        } else {
            // Any other open group is closed first, so at most one group stays open.
            if (m_hasOpen != -1 && m_hasOpen != position) {
                closeItem(m_hasOpen);
            }
            m_hasOpen = position;

            // Sub-item views are created on each open, so each one gets the shared touch listener
            // before the open animation starts.
            container.addItemViews();
            for (int i = 0; i < container.mSubItems.size(); i++) {
                container.mSubItems.get(i).setOnTouchListener(mOnEventListener);
            }
            container.onOpen();
            // If the current selection lies inside this group, the remembered child is highlighted
            // again. While the container animates, the view either centers that child (when
            // isScrollToSubOrGroup is set and the sub-index is not 1) or slides the header left.
            if (m_currentSel == position && m_currentSubSel != -1) {
                BaseItem item = container.setSelected(m_currentSubSel);
                container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack() {
                    @Override
                    public void onChange(float progress) {
                        if (isScrollToSubOrGroup && m_currentSubSel != 1) {
                            scrollByCenter(item);
                        } else {
                            scrollByLeft(container.mGroupItem, progress);
                        }
                    }
                });

            } else {
                container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack() {
                    @Override
                    public void onChange(float progress) {
                        scrollByLeft(container.mGroupItem, progress);
                        // Once fully open, the view selects the child that the listener's uri maps
                        // to, but only if that uri lies in this group. Otherwise it selects child
                        // 1. For example, indexes {3,2} with position 3 select child 2, and {4,0}
                        // select child 1.
                        if (progress == 1) {
                            int uri = listener != null ? listener.getSelectedSubUri(info) : -1;
                            int childPos = 1;
                            if (uri != -1) {
                                int[] indexs = GetSubIndexByUri(uri);
                                if (indexs[0] == position) {
                                    childPos = indexs[1] != -1 ? indexs[1] : 1;
                                }
                            }
                            SetSelectByIndex(position, childPos, false, false, true);
                        }
                    }
                });

            }
        }
    }


    @Override
    protected void scrollByLeft(View child, float progress) {
        if (child != null && m_parent != null) {
            float pL = m_parent.getLeft();
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            // The offset is the child's on-screen x, minus the parent's left edge, plus a
            // converted 96-pixel margin, scaled by progress. If the margin converts to 96, a child
            // at x 300 with parent left 0 at progress 0.5 scrolls by 198.
            float off = location[0] - pL + ShareData.PxToDpi_xxhdpi(96);
            m_parent.smoothScrollBy((int) (off * progress), 0);
        }
    }

    /**
     * Combines the click callbacks with two queries: which sub uri to restore when a group opens,
     * and whether an entry shows a tip.
     */
    public static abstract class ShapeListener extends OnItemClickListenerAdapter {
        public abstract int getSelectedSubUri(BaseExAdapter.ItemInfo info);

        public abstract boolean shouldShowTips(ShapeContainer.ShapeEntry entry, int position);
    }


    /**
     * Registers the same object as the tip source and as the base adapter's click listener. Until
     * this is called, binding skips all tip checks.
     */
    public void setShapeListener(ShapeListener listener) {
        this.listener = listener;
        this.setOnItemClickListener(listener);
    }

    /**
     * With no attached RecyclerView there is nothing to post to, so the runnable runs at once and
     * ignores the delay.
     */
    private void runDelayed(@NonNull Runnable runnable, long delayMills) {
        ViewGroup parent = m_parent;
        if (parent != null) {
            parent.postDelayed(runnable, delayMills);
        } else {
            runnable.run();
        }
    }


    public static class ItemInfo extends BaseExAdapter.ItemInfo {
        /**
         * A static counter shared by all instances. Each new ShapeItemInfo takes the current value
         * and increments it.
         */
        public static int MY_ID = 1;

        //数据
        public Object m_ex;
        public int[] m_ids;
        public Object[] m_logos;
        public String[] m_names;
        public boolean isDrawLine = true;
        public boolean isShowTips = false;

        public boolean[] m_isShowTips;


        /**
         * Does not touch m_uri or m_ids. m_ex is expected to hold the group's list of ShapeEntry
         * objects, which binding and getShapeEntry cast it to.
         */
        public void setData(int[] uris, Object[] logos, String[] names, boolean[] isShowTipArr, Object ex) {
            m_uris = uris;
            m_logos = logos;
            m_names = names;
            m_isShowTips = isShowTipArr;
            m_ex = ex;
        }
    }

    //推荐项
    public static class ShapeItemInfo extends ItemInfo {
        /**
         * Marks recommended items through both m_uri and the single-element m_uris.
         */
        public static final int RECOMMEND_ITEM_URI = -15;
        public int[] m_resIds = null;

        public ShapeItemInfo() {
            m_uri = RECOMMEND_ITEM_URI;
            m_uris = new int[]{RECOMMEND_ITEM_URI};
            m_ids = new int[1];
            m_ids[0] = ItemInfo.MY_ID++;
        }
    }

    @Nullable
    public BaseExAdapter.ItemInfo getGroupInfo(int selectIndex) {
        // 选择框的item 数据信息
        BaseExAdapter.ItemInfo info = null;
        // Returns null for a negative index, an empty or null list, or an index past the end.
        if (selectIndex >= 0 && m_infoList != null && m_infoList.size() > 0 && m_infoList.size() > selectIndex) {
            info = (BaseExAdapter.ItemInfo) m_infoList.get(selectIndex);
        }
        return info;
    }
}
