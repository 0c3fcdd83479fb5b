/*
 * Lists the watermark entries provided by WatermarkManager as tappable thumbnails, highlights one
 * selected row with a bar, and reports taps to an optional WaterMarkSelectListener. The item list
 * is copied from the manager once in the constructor, and each entry's type value is used as the
 * RecyclerView view type. If saveOnSelect was set in the stored settings at construction time, a
 * tap also writes the chosen item's id through SettingStorage and saves it. Selection is a plain
 * position that callers can also set directly, and every tap redraws all rows.
 */
package com.elnenor.setting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkManager;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

import java.util.ArrayList;

public class WaterMarkRecyclerAdapter2 extends RecyclerView.Adapter<WaterMarkRecyclerAdapter2.WaterMarkViewHolder> {
    /**
     * Read once in the constructor, so later changes to the stored flag do not affect this
     * adapter.
     */
    private boolean saveOnSelect = false;
    /**
     * -1 matches no row, so no bar shows until a tap or a call to setSelectedPosition.
     */
    private int selectedPosition = -1;
    private ArrayList<WatermarkManager.WatermarkItem> items;
    private Context context;
    private WaterMarkSelectListener selectListener;

    public interface WaterMarkSelectListener {
        void onSelect(int pos, WatermarkManager.WatermarkItem item, View view);
    }

    public WaterMarkRecyclerAdapter2(Context context) {
        this.context = context;
        saveOnSelect = SettingStorage.getSettingInfo().isSaveOnSelect();
        loadItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each item's type.type is returned as the view type and is then handed to the
        // WaterMarkItemView constructor.
        return items.get(position).type.type;
    }

    private void loadItems() {
        items = new ArrayList<>();
        // The entries are copied into a new list, so clearing this adapter's list leaves the
        // manager's list intact.
        ArrayList<WatermarkManager.WatermarkItem> items = WatermarkManager.getInstance().getItems();
        this.items.addAll(items);
    }

    /**
     * Empties only this adapter's copy and does not notify the RecyclerView, so rows change only
     * after a later notify call.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @NonNull
    @Override
    public WaterMarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WaterMarkItemView itemView = new WaterMarkItemView(parent.getContext(), viewType);
        // Every row gets the same size whatever its view type, and it is set taller than the image
        // so the bar aligned to the bottom has room.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(240),
                ScreenScaleUtils.scaleByHeight1920(267)));
        return new WaterMarkViewHolder(itemView);
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull WaterMarkViewHolder holder, int position) {
        WaterMarkItemView itemView = (WaterMarkItemView) holder.itemView;
        if (position == selectedPosition) {
            itemView.bar.setVisibility(View.VISIBLE);
        } else {
            itemView.bar.setVisibility(View.INVISIBLE);
        }
        WatermarkManager.WatermarkItem item = getItem(position);
        if (item != null) {
            // Only an Integer smallIcon is treated as a drawable resource id. Any other type
            // leaves the image from this view's previous bind in place.
            if (item.smallIcon instanceof Integer) {
                itemView.imageView.setImageResource((int) item.smallIcon);
            }
        }
        // The filter is cleared first so that a tint from an earlier bind of this recycled view
        // does not carry over; it is then reapplied only for visible items.
        itemView.imageView.clearColorFilter();
        if (item != null && item.isVisible()) {
            ThemeColors.applyBlackTint(context, itemView.imageView);
        }
        // The tag carries the bound position to the single shared click listener, which reads it
        // back on tap.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Nullable
    public WatermarkManager.WatermarkItem getItem(int position) {
        // Returns null for a null list, a negative position, or a position at or past the end; for
        // example, position 5 on a five-item list gives null.
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    /**
     * One listener instance is shared by every row, and the row's tag tells it which position was
     * tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedPosition = (int) v.getTag();
            WatermarkManager.WatermarkItem watermarkItem = getItem(selectedPosition);
            // Saving happens only when saveOnSelect is on and the position maps to an item. The
            // listener still runs, with a null item, when the position maps to nothing.
            if (saveOnSelect && watermarkItem != null) {
                SettingStorage.setWatermarkValue(watermarkItem.id);
                SettingStorage.SaveIn(context);
            }
            notifyDataSetChanged();
            if (selectListener != null) {
                selectListener.onSelect(selectedPosition, watermarkItem, v);
            }
        }
    };

    /**
     * Only stores the position; the bars change at the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectListener(WaterMarkSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    static class WaterMarkViewHolder extends RecyclerView.ViewHolder {
        private WaterMarkViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressLint("ViewConstructor")
    static class WaterMarkItemView extends RelativeLayout {
        public ImageView imageView;
        public View bar;

        public WaterMarkItemView(@NonNull Context context, int itemViewType) {
            super(context);
            initViews(itemViewType);
        }

        private void initViews(int itemViewType) {
            imageView = new ImageView(getContext());
            // The tint is set when the view is created, and onBindViewHolder clears it or sets it
            // again on each bind.
            ThemeColors.applyBlackTint(getContext(), imageView);
            imageView.setId(R.id.item_water_mark);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams logParams = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(240),
                    ScreenScaleUtils.scaleByHeight1920(240));
            logParams.addRule(CENTER_IN_PARENT);
            addView(imageView, logParams);
            LayoutParams params = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(144),
                    ScreenScaleUtils.scaleByHeight1920(9));
            bar = new View(getContext());
            // The bar is anchored to the row's bottom edge and centred horizontally, instead of
            // being placed relative to the image.
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            params.setMargins(0, ScreenScaleUtils.scaleByHeight1920(18), 0, 0);
            bar.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
            addView(bar, params);
        }
    }
}
