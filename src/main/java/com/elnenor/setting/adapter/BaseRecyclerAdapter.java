/*
 * Supplies a generic RecyclerView adapter over a list of items of type D, where subclasses fill
 * each row through bindItem and supply a row view through createItemView. The base class forwards
 * clicks and long clicks to one ItemListener. Each row is wrapped in a BaseViewHolder, inflated
 * from layoutResId when that is non-zero or built by createItemView otherwise. The holder also
 * offers a Glide helper that loads an image with a placeholder.
 */
package com.elnenor.setting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.listener.ItemListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {


    private List<D> items;
    private ItemListener onItemClickListener;
    private int layoutResId;
    
    public BaseRecyclerAdapter(List<D> items) {
        // A null list becomes an empty ArrayList, so getItemCount and onBindViewHolder never
        // dereference null. A non-null list is stored by reference, so changes the caller makes to
        // it show up here.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Listeners are set again on every bind because holders are recycled. The null check runs
        // at click time, so a listener set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, position, holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press even when no listener exists, so the row
                // does not also fire its ordinary click.
                return true;
            }
        });
        // The subclass fills the row after both listeners are attached, using the item at this
        // position.
        bindItem(holder, items.get(position), position);
        holder.itemView.setTag(position);
    }

    protected abstract void bindItem(VH holder, D item, int position);


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // A zero layoutResId means no layout resource was given, so the row view comes from the
        // subclass's createItemView instead.
        if (layoutResId != 0) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return (VH) new BaseViewHolder(view);
        } else {
            return (VH) new BaseViewHolder(createItemView());
        }
    }


    public void setOnItemClickListener(ItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected abstract View createItemView();


    @Override
    public void onBindViewHolder(VH holder, int i, List<Object> list) {
        super.onBindViewHolder(holder, i, list);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
            new SparseArray<View>();
        }

        @SuppressLint("CheckResult")
        public ImageView loadImage(Context context, ImageView imageView, int width, int height, String imgUrl) {
            if (imageView != null) {
                // A decode size is forced through override only when both sizes are positive;
                // otherwise Glide sizes the image from the target view.
                if (width > 0 && height > 0) {
                    Glide.with(context)
                            .load(imgUrl)
                            .override(width, height)
                            .placeholder(R.drawable.ic_man_empty)
                            .fitCenter()
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(imgUrl)
                            .placeholder(R.drawable.ic_man_empty)
                            .fitCenter()
                            .into(imageView);
                }
            }
            // The same ImageView is returned, which may be null, so a caller can keep using it
            // after the load is started.
            return imageView;
        }

    }
}
