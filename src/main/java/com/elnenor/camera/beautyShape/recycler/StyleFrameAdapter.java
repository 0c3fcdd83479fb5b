/*
 * RecyclerView adapter that shows ShapeSpec entries as StyleItemView cells and tracks one selected
 * position, where -1 means none. Selection changes through a tap, setSelectedPosition, selectById
 * or clearSelection. Each refreshes only the old and new rows with notifyItemChanged, and only
 * taps and selectById tell the listener. setItems does not notify, so callers must refresh. One
 * CropCircleTransformation is shared by every cell, and release empties the list, detaches that
 * transformation from visible cells and drops all references.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;

import app.beauty.shape.ShapeContainer;

import java.util.ArrayList;

public class StyleFrameAdapter extends RecyclerView.Adapter<StyleFrameAdapter.StyleViewHolder> {
    protected CropCircleTransformation transformation;
    private StyleConfig config;
    private ArrayList<ShapeContainer.ShapeSpec> items;
    private OnItemSelectedListener listener;
    private int selectedPosition = -1;
    /**
     * Needed for centering scrolls, selectById scrolling and release; it stays null until
     * setRecyclerView is called.
     */
    private RecyclerView recyclerView;

    public StyleFrameAdapter(Context context, StyleConfig config) {
        this.config = config;

        transformation = new CropCircleTransformation(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ShapeContainer.ShapeSpec getItem(int i) {
        // Returns null for a negative or out-of-range index, or when no list is set.
        if (items != null && items.size() > i && i >= 0) {
            return items.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get the default type and all others one constant type. onCreateViewHolder
        // ignores the type, so both get a StyleItemView.
        if (items != null) {
            ShapeContainer.ShapeSpec spec = items.get(position);
            if (spec == null) {
                return super.getItemViewType(position);
            } else {
                return 16777217;
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Touch handler that shrinks a pressed cell to 85% before the click fires.
     */
    private View.OnTouchListener clickListener = new ScaleClickListener() {
        @Override
        public float getTouchScale() {
            return 0.85f;
        }

        @Override
        public void onAnimationClick(View v) {
            // The tag is the adapter position stored in onBindViewHolder.
            if (v.getTag() instanceof Integer) {
                int index = (Integer) v.getTag();
                if (v instanceof StyleItemView) {
                    ((StyleItemView) v).onRecycle();
                }

                int oldPos = selectedPosition;
                // Tapping the already selected cell changes nothing and does not call the
                // listener, but it still scrolls the cell to the centre.
                if (selectedPosition != index) {
                    selectedPosition = index;

                    if (oldPos != -1) {
                        notifyItemChanged(oldPos);
                    }

                    notifyItemChanged(selectedPosition);
                    if (listener != null) {
                        ShapeContainer.ShapeSpec spec = items.get(index);
                        listener.onItemSelected(spec, index, oldPos, true);
                    }
                }

                scrollByCenter(v);
            }
        }
    };

    protected void scrollByCenter(View v) {
        if (v != null && recyclerView != null) {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            // The scroll distance is from the cell's centre to the screen's centre. On a 1080-wide
            // screen, a cell centered at 800 scrolls by 260.
            float centerX = xy[0] + v.getWidth() / 2.0f;

            float offsetX = centerX - ShareData.m_screenRealWidth / 2;

            recyclerView.smoothScrollBy((int) offsetX, 0);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Refreshes the old and new rows without calling the listener. Passing -1 clears the
     * selection.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int oldPosition = this.selectedPosition;

            selectedPosition = position;

            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }

            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    public StyleConfig getConfig() {
        return config;
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StyleItemView itemView = new StyleItemView(parent.getContext(), config);
        // Fixed width of 168 as laid out on a 1080-wide screen; the height wraps the content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ScreenScaleUtils.scaleByWidth1080(168), RecyclerView.LayoutParams.WRAP_CONTENT);

        itemView.setLayoutParams(params);

        return new StyleViewHolder(itemView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object, with no change notification.
     */
    public void setItems(ArrayList<ShapeContainer.ShapeSpec> items) {
        this.items = items;
    }

    /**
     * Does not call the listener.
     */
    public void clearSelection() {
        int oldPosition = selectedPosition;
        selectedPosition = -1;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
    }

    public void release() {
        if (this.items != null) {
            // This clears the caller's own list object, since setItems kept it by reference.
            this.items.clear();
        }

        if (recyclerView != null) {
            for (int i = 0, childrenSize = recyclerView.getChildCount(); i < childrenSize; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder != null) {
                        View view = holder.itemView;
                        if (view instanceof StyleItemView) {
                            ((StyleItemView) view).clearTransformation();
                        }
                    }
                }
            }
        }


        this.items = null;
        this.listener = null;
        this.recyclerView = null;
    }

    /**
     * Picks the first non-null entry with this id, and an unknown id does nothing. It scrolls,
     * refreshes the rows and then tells the listener, passing isUserAction through.
     */
    public void selectById(int id, boolean isUserAction) {
        if (this.items != null) {
            int position = -1;
            for (int i = 0, s = items.size(); i < s; i++) {
                ShapeContainer.ShapeSpec spec = items.get(i);
                if (spec != null) {
                    if (spec.id == id) {
                        position = i;
                        break;
                    }
                }
            }
            if (position > -1) {
                if (this.recyclerView != null) {
                    this.recyclerView.smoothScrollToPosition(position);
                }
                // The old position must be read before setSelectedPosition overwrites it.
                int oldPosition = this.selectedPosition;
                this.setSelectedPosition(position);


                if (this.listener != null) {
                    this.listener.onItemSelected(this.items.get(position), position, oldPosition, isUserAction);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        StyleItemView itemView = (StyleItemView) holder.itemView;

        // The tap handler reads this tag to learn the position.
        itemView.setTag(position);
        // Set before setData, which picks the cropped or plain Glide load according to whether a
        // transformation is present.
        itemView.setTransformation(transformation);
        itemView.setData(items.get(position));

        if (selectedPosition == position) {
            itemView.showSelected();
        } else {
            itemView.showUnselected();
        }
        itemView.setOnTouchListener(clickListener);
    }

    public final static class StyleViewHolder extends RecyclerView.ViewHolder {
        public StyleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ShapeContainer.ShapeSpec spec, int newPosition, int oldPosition, boolean isUserAction);
    }
}
