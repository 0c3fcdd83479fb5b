/*
 * Feeds ThemeItem objects to a RecyclerView as ThemeItemView cards and reports taps to a single
 * OnItemClickListener. setData copies the caller's list into an internal list, onCreateViewHolder
 * sizes and builds each card, and onBindViewHolder binds the item, stores its position as the view
 * tag and starts a Glide thumbnail load. The shared click listener reads that tag back to find the
 * item. setData and clear do not notify the RecyclerView themselves.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View itemView, ThemeItem item, int position);
    }

    private Context context;
    private ArrayList<ThemeItem> items;
    private int screenWidth;
    private int iconWidth;
    private int iconHeight;
    private int itemWidth;
    private int itemHeight;
    private OnItemClickListener itemClickListener;

    public ThemeListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        // Cards span the full screen width; the item height and the square info icon come from
        // fixed values passed through PxToDpi_xxhdpi.
        this.screenWidth = ShareData.m_screenWidth;
        this.itemWidth = this.screenWidth;
        this.iconHeight = ShareData.PxToDpi_xxhdpi(80);
        this.iconWidth = this.iconHeight;
        this.itemHeight = ShareData.PxToDpi_xxhdpi(546);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Replaces the contents in place, and a null list just empties the adapter. Each element is
     * cast to ThemeItem, so any other element type throws ClassCastException.
     */
    public void setData(ArrayList<?> dataArr) {
        this.items.clear();
        if (dataArr != null) {
            int itemCount = dataArr.size();
            for (int i = 0; i < itemCount; i++) {
                this.items.add((ThemeItem) dataArr.get(i));
            }
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ThemeItemView itemView = new ThemeItemView(this.context);
        itemView.thumbWidth = this.screenWidth;
        // The thumbnail height is itemWidth, which equals the screen width, so the thumbnail is
        // square, while the overlay uses the separate itemHeight.
        itemView.thumbHeight = this.itemWidth;
        itemView.overlayWidth = this.screenWidth;
        itemView.overlayHeight = this.itemHeight;
        itemView.iconWidth = this.iconWidth;
        itemView.iconHeight = this.iconHeight;
        // The sizes are assigned first because initViews copies them into layout params only once.
        itemView.initViews();
        return new ViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Drops both the items and the listener, so later clicks find no listener and are ignored.
     */
    public void clear() {
        this.items.clear();
        this.itemClickListener = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the position set in onBindViewHolder. A non-Integer tag, an
            // out-of-range index (for example tag 5 after the list shrank to 3) or a missing
            // listener is ignored.
            if (view.getTag() != null && (view.getTag() instanceof Integer)) {
                int index = ((Integer) view.getTag()).intValue();
                if (ThemeListAdapter.this.itemClickListener != null && index >= 0 && index < ThemeListAdapter.this.items.size()) {
                    ThemeItem item = ThemeListAdapter.this.items.get(index);
                    ThemeListAdapter.this.itemClickListener.onItemClick(view, item, index);
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RequestBuilder<Drawable> builder;
        ThemeItem item = this.items.get(position);
        ThemeItemView itemView = (ThemeItemView) holder.itemView;
        // The position is stored before binding so that the shared clickListener can map this view
        // back to its item.
        itemView.setTag(Integer.valueOf(position));
        itemView.bindItem(item);
        holder.itemView.setOnClickListener(this.clickListener);
        // themeRes is dereferenced here without a null check, so every bound item needs one. A
        // String or an Integer resource id thumb is loaded with a cross-fade, memory caching and
        // disk caching of the decoded resource; any other type returns early, leaving whatever
        // image the recycled view already showed.
        if (item.themeRes.getThumb() instanceof String) {
            DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            builder = Glide.with(itemView.thumbView.getContext())
                    .load((String) item.themeRes.getThumb()).transition(transitionOptions.crossFade()).apply(requestOptions);
        } else if (item.themeRes.getThumb() instanceof Integer) {
            DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            builder = Glide.with(itemView.thumbView.getContext())
                    .load((Integer) item.themeRes.getThumb()).transition(transitionOptions.crossFade()).apply(requestOptions);
        } else {
            return;
        }
        builder.into(itemView.thumbView);
    }

    /**
     * A plain holder: all binding goes through the ThemeItemView stored as itemView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
