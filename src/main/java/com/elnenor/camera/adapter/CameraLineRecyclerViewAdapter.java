/*
 * A horizontal list adapter for guide-line theme categories. Each item is built in code as a
 * RelativeLayout holding a name label and a small ring dot. bindItem sets the name, shows the dot
 * while the theme is flagged new, and draws the selected item's text black and the rest in
 * black_30. select moves the selection, marks both the old and new items read, and asks the list
 * to rebind just those two positions.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import com.elnenor.camera.adapter.base.HorizontalRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.ViewHolder;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.circle.RingView;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.resource2.cache.ThemeBelriNorManager;
import com.elnenor.utils.ScreenScaleUtils;

/**
 * 参考线分类适配器
 */

public class CameraLineRecyclerViewAdapter extends HorizontalRecyclerViewAdapter<ThemeBelriNorRes, ViewHolder> {
    /**
     * Starts at the first item; -1 means nothing is selected, and select skips that side.
     */
    private int selectedPosition = 0;

    public CameraLineRecyclerViewAdapter(Context context) {
        super(context);
    }

    /**
     * 标记为已读状态
     */
    public void markRead(int pos) {
        // Acts only while the item is flagged new, so selecting the same theme again does not call
        // the manager again; a null item, as for an invalid position, is ignored.
        ThemeBelriNorRes item = getItem(pos);
        if (item != null) {
            if (item.isNewRes()) {
                item.setNewRes(false);
                ThemeBelriNorManager.getInstance().markAsNew(MyApplication.getInstance(), item.getId(), true);
            }
        }
    }

    /**
     * Returns 0 because item views here come from createItemView rather than a layout resource.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * 选中元素，两个 item 发生变化
     *
     * @param position 选中目标位置
     */
    public void select(int position) {
        // For example, with 2 selected, select(5) marks 2 and 5 read and refreshes both; select(2)
        // when 2 is already selected refreshes it twice.
        int old = selectedPosition;
        selectedPosition = position;
        if (old != -1) {
            markRead(old);
            notifyItemChanged(old);
        }
        if (selectedPosition != -1) {
            markRead(selectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void bindItem(@NonNull ViewHolder viewHolder, ThemeBelriNorRes res, int position) {
        if (res != null) {
            viewHolder.setText(R.id.item_line_theme, res.m_name);
            viewHolder.setVisible(R.id.item_line_tip, res.isNewRes());
            viewHolder.setTextColor(R.id.item_line_theme, position == selectedPosition ? context.getResources().getColor(R.color.black): context.getResources().getColor(R.color.black_30));
        }
    }

    @Override
    public View createItemView() {
        RelativeLayout root = new RelativeLayout(context);
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setId(R.id.item_line_theme);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28f);
        root.addView(textView, layoutParams);

        // The dot is 20 scaled units square. The negative left and bottom margins pull it in over
        // the label's top-right corner instead of beside it.
        int tipSize = ScreenScaleUtils.scaleByWidth1920Ratio(20);
         RingView gsp = new RingView(context, tipSize, tipSize, true, tipSize, ThemeColors.getSoftGray(), 0, 0);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(tipSize, tipSize);
        layoutParams1.addRule(RelativeLayout.ALIGN_TOP, R.id.item_line_theme);
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.item_line_theme);
        layoutParams1.topMargin = ScreenScaleUtils.scaleByHeight1920(4);
        layoutParams1.bottomMargin = -ScreenScaleUtils.scaleByHeight1920(20);
        layoutParams1.leftMargin = -ScreenScaleUtils.scaleByWidth1080(10);
        gsp.setId(R.id.item_line_tip);
        root.addView(gsp, layoutParams1);
        // Wraps the label's width and fills the list's height, so the vertical centering rule puts
        // the text mid-row.
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return root;
    }
}
