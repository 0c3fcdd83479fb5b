/*
 * Displays the crop-ratio choices in a RecyclerView and keeps track of a single selected position.
 * Each row shows an icon above a label and is rebuilt by bind. Touches and setSelectedPosition
 * both move the selection, refresh only the old and new rows, and report the change to
 * OnClipSelectedListener. The value -1 means nothing is selected.
 */
package com.elnenor.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.textstyle.TextStyle;
import com.elnenor.utils.ImageUtils2;

import app.theme.ThemeColors;

import java.util.ArrayList;

public class ClipScaleRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Unselected rows use opaque black text. Selected rows use the theme's mid gray for both the
     * text and the icon tint.
     */
    private static final int UNSELECTED_COLOR = Color.parseColor("#ff000000");
    private static final int SELECTED_COLOR = ThemeColors.getMidGray();
    private ArrayList<TextStyle> items;
    /**
     * Starts at -1, so no row is highlighted until a touch or a setSelectedPosition call.
     */
    private int selectedPosition = -1;

    public ClipScaleRecyclerAdapter(ArrayList<TextStyle> items) {
        this.items = items;
    }

    private TextStyle getItem(int pos) {
        if (items != null && items.size() > pos && pos >= 0) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The tag carries the row position to the shared touch listener. Both are reset on each
        // bind so that recycled views report their new row.
        holder.itemView.setTag(position);
        holder.itemView.setOnTouchListener(clickListener);

        ClipItemView itemView = (ClipItemView)holder.itemView;
        // Exactly one row matches selectedPosition. bind skips a null item and leaves the view
        // unchanged.
        itemView.bind(getItem(position), position == selectedPosition);
    }

    @NonNull
    @Override
    public ClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ClipItemView itemView = new ClipItemView(parent.getContext());
        return new ClipViewHolder(itemView);
    }

    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            int position = (int)v.getTag();
            // Touching the row that is already selected does nothing and does not call the
            // listener again.
            if (position != selectedPosition) {
                int old = selectedPosition;
                selectedPosition = position;
                // Only the previous and new rows are rebound. For example, going from 2 to 5
                // refreshes rows 2 and 5.
                if (old != -1) {
                    notifyItemChanged(old);
                }

                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                // The size check keeps a stale tag past the end of the list from reaching
                // items.get.
                if (listener != null && items != null && items.size() > selectedPosition) {
                    listener.onClipSelected(selectedPosition, items.get(selectedPosition));
                }
            }
        }
    };

    public void setSelectedPosition(int position) {
        // Out-of-range positions and the current position are ignored silently, so this method
        // cannot clear the selection back to -1.
        if (position >= 0 && items != null && items.size() > position && selectedPosition != position) {
            int old = selectedPosition;
            selectedPosition = position;
            if (old != -1) {
                notifyItemChanged(old);
            }
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
            // Unlike a touch, a programmatic selection still notifies the listener. Callers that
            // only want to restore highlight state will trigger the callback as well.
            if (listener != null) {
                listener.onClipSelected(selectedPosition, getItem(selectedPosition));
            }
        }
    }

    private static class ClipViewHolder extends RecyclerView.ViewHolder {

        ClipViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 裁剪比例选择监听器
     */
    public interface OnClipSelectedListener {
        // 选择了裁剪比例
        void onClipSelected(int position, TextStyle ts);
    }

    private OnClipSelectedListener listener;

    public void setOnClipSelectedListener(OnClipSelectedListener l) {
        this.listener = l;
    }

    /**
     * The row is built in code. The label is placed below the icon through the item_iv id and
     * centered horizontally with it.
     */
    class ClipItemView extends RelativeLayout {
        private TextView label;
        private ImageView icon;

        public ClipItemView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setId(R.id.item_iv);
            // The icon is a 90 by 90 square sized by PxToDpi_xxhdpi, with its image fitted inside.
            LayoutParams params = new LayoutParams(ShareData.PxToDpi_xxhdpi(90), ShareData.PxToDpi_xxhdpi(90));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(icon, params);

            label = new TextView(getContext());
            label.setTextColor(ThemeColors.getBlack());
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The top margin is 32/2 = 16, converted by the same helper.
            labelParams.setMargins(0, ShareData.PxToDpi_xxhdpi(32/2), 0, 0);
            labelParams.addRule(RelativeLayout.BELOW, R.id.item_iv);
            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            addView(label, labelParams);
        }

        public void bind(TextStyle data, boolean selected) {
            if (data == null)
                return;
            // Selected rows swap in the selected drawable and tint it mid gray. Unselected rows
            // swap in the other drawable and use the black theme tint, so each bind fully
            // overwrites what a recycled view showed before.
            if (selected) {
                //icon默认无色值图片设置主题色
                icon.setImageResource(data.getSelectedIconRes());
                ImageUtils2.setImageColorFilter(getContext(), icon, SELECTED_COLOR);
                label.setTextColor(SELECTED_COLOR);
            } else {
                //icon没选中情况
                icon.setImageResource(data.getUnselectedIconRes());
                ThemeColors.applyBlackTint(getContext(), icon);

                label.setTextColor(UNSELECTED_COLOR);
            }
            label.setText(data.getLabel());
        }
    }
}
