/*
 * Keeps the first and last positions of a RecyclerView as blank padding entries: position 0 and
 * the last position become empty ImageViews sized headWidth or footerWidth by itemHeight. Every
 * other position is built by the subclass in createItemViewHolder. getItemCount returns the full
 * list size, so items must include entries standing for the head and footer slots.
 */
package com.elnenor.video.videoFeature.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class HeadFooterPlaceHolderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    protected List<T> items;
    protected int headWidth;
    protected int footerWidth;
    protected int itemHeight;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public HeadFooterPlaceHolderAdapter(Context context, List<T> datas) {
        this.context=context;
        this.items = datas;
        // initSizes runs inside this superclass constructor, before the subclass's own field
        // initializers and constructor body run.
        initSizes();
    }
    // 初始化尺寸参数
    protected abstract void initSizes();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-item list gets only a head and no footer; with two
        // items, position 1 is the footer.
        if(position == 0) {
            return 0;
        }else if (position == items.size()-1){
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        ImageView view = new ImageView(context);
        if(viewType == 0) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(headWidth, itemHeight);
            view.setLayoutParams(params);
            holder = new ViewHolder(view);
        }else if(viewType == 1){
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(footerWidth, itemHeight);
            view.setLayoutParams(params);
            holder = new ViewHolder(view);
        }else {
            // Only type 2 reaches here, because getItemViewType returns nothing but 0, 1 or 2.
            holder = createItemViewHolder(viewType);
        }
        return holder;
    }

    // 创建子项的ViewHolder
    protected abstract ViewHolder createItemViewHolder(int viewType);
}
