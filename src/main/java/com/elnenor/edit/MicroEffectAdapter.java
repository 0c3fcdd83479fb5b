/*
 * Supplies a RecyclerView with three fixed micro-deformation effects: close, radiation and linear.
 * Each row is drawn by a code-built EffectItemView. A touch on a row is reported to the registered
 * OnEffectSelectedListener along with the adapter itself. The adapter never changes selection on
 * its own. Instead, the listener can call clearSelection, set an item's selected flag and then
 * notify the adapter so that rows rebind.
 */
package com.elnenor.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

import java.util.ArrayList;

/**
 * 微观变形 - 效果列表适配器
 */
public class MicroEffectAdapter extends RecyclerView.Adapter {
    /**
     * The list is fixed at construction, and list order is display order. The type codes (2, 0, 1)
     * do not follow the positions.
     */
    private ArrayList<EffectItem> items = new ArrayList<>();

    public MicroEffectAdapter() {
        // 关闭
        EffectItem closeItem = new EffectItem();
        closeItem.name = "关闭";
        closeItem.type = 2;
        closeItem.iconRes = R.drawable.ic_liquefaction_close;
        // "Close" starts as the only selected item, so the close row is drawn active on the first
        // bind.
        closeItem.selected = true;
        items.add(closeItem);
        // 辐射
        EffectItem radiationItem = new EffectItem();
        radiationItem.name = "辐射";
        radiationItem.type = 0;
        radiationItem.iconRes = R.drawable.ic_liquefaction_radiation;
        radiationItem.selected = false;
        items.add(radiationItem);
        // 线状
        EffectItem linearItem = new EffectItem();
        linearItem.name = "线状";
        linearItem.type = 1;
        linearItem.iconRes = R.drawable.ic_liquefaction_linear;
        linearItem.selected = false;
        items.add(linearItem);
    }

    /**
     * Returns null for any position outside the list instead of throwing. The bind and click paths
     * both rely on this.
     */
    private EffectItem getItem(int pos) {
        if (items != null && pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EffectViewHolder) {
            EffectItemView itemView = (EffectItemView)holder.itemView;
            if (itemView != null) {
                // The position is stored as the view's tag, which is the only way the shared click
                // listener learns which row was touched. Because it is set on every bind, recycled
                // views report their current row.
                itemView.setTag(position);
                EffectItem item = getItem(position);
                if (item != null) {
                    itemView.setLabelText(item.name);
                    itemView.setIconResource(item.iconRes);
                    // The active state sets the label's visibility and both alphas, so it must be
                    // reapplied on each bind to undo a recycled view's previous look.
                    itemView.setActive(item.selected);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EffectItemView view = new EffectItemView(parent.getContext());
        // A single touch listener instance serves all rows. It is attached once per created view
        // because the view itself never changes.
        view.setOnTouchListener(clickListener);
        // The row wraps its width and fills the list's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new EffectViewHolder(view);
    }


    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // This cast assumes the tag was set by onBindViewHolder. A view that has not been
            // bound would have a null tag and fail to unbox.
            int position = (int)v.getTag();
            EffectItem item = getItem(position);
            if (listener != null) {
                // The item is null if the tag is out of range. The listener receives the adapter
                // so it can update selection and refresh the rows.
                listener.onEffectSelected(item, MicroEffectAdapter.this);
            }
        }
    };

    /**
     * Only the flags are cleared. Nothing is notified, so rows keep their old look until the
     * caller triggers a rebind.
     */
    public void clearSelection() {
        if (items != null) {
            for (EffectItem item : items) {
                if (item != null) {
                    item.selected = false;
                }
            }
        }
    }

    /**
     * 效果选择监听器
     */
    private OnEffectSelectedListener listener;

    /**
     * Called on every touch of a row, including a touch on the row that is already selected.
     */
    public interface OnEffectSelectedListener {
        void onEffectSelected(EffectItem item, MicroEffectAdapter adapter);
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 效果项数据
     */
    static class EffectItem {
        public String name;
        public int type;                   // 0: 辐射, 1: 线状, 2: 关闭
        public int iconRes;           // 图标资源
        public boolean selected;
    }

    static class EffectViewHolder extends RecyclerView.ViewHolder {
        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The label is stacked near the top and the icon is centered inside a FrameLayout. Both are
     * created in the constructor, so the setters below never see null views in practice.
     */
    static class EffectItemView extends FrameLayout {

        private TextView label;
        private ImageView icon;

        public EffectItemView(@NonNull Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            label = new TextView(context);
            // The label stays hidden until setActive(true), so only the active effect shows its
            // name.
            label.setVisibility(View.GONE);
            label.setTypeface(Typeface.DEFAULT_BOLD);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            label.setTextColor(ThemeColors.getBlack());
            FrameLayout.LayoutParams lblParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lblParams.gravity = Gravity.CENTER_HORIZONTAL;
            lblParams.topMargin = ScreenScaleUtils.scaleByHeight1920(18);
            addView(label, lblParams);

            icon = new ImageView(context);
            ThemeColors.applyBlackTint(getContext(), icon);
            icon.setAlpha(0.4f);
            // The icon is sized to 90 units on a 1080-wide scale, so it keeps the same share of
            // the screen width on any device.
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(90), ScreenScaleUtils.scaleByWidth1080(90));
            iconParams.gravity = Gravity.CENTER;
            addView(icon, iconParams);
        }

        /**
         * Active rows get full opacity and a visible label. Inactive rows use 0.4 alpha, matching
         * the icon's initial state.
         */
        public void setActive(boolean active) {
            if (label != null) {
                label.setVisibility(active ? View.VISIBLE : View.GONE);
                label.setAlpha(active ? 1.0f : 0.4f);
            }
            if (icon != null) {
                icon.setAlpha(active ? 1.0f : 0.4f);
            }
        }

        public void setLabelText(String text) {
            if (label != null) {
                label.setText(text);
            }
        }

        public void setIconResource(int resId) {
            if (icon != null) {
                icon.setImageResource(resId);
            }
        }
    }
}
