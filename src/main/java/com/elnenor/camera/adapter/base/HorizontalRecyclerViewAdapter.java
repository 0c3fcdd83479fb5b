/*
 * Generic RecyclerView adapter over a list of items. Subclasses give a layout id and bindItem, and
 * the adapter creates plain ViewHolders, binds each position and forwards taps and long presses to
 * one OnItemClickListener. The list is held by reference, so setData swaps it and rebinds
 * everything. While attached, the adapter keeps its RecyclerView so locateItem can scroll it.
 */
package com.elnenor.camera.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the horizontal category lists (line themes, music themes): holds the items, builds each
 * item view from getLayoutId (or createItemView when it is 0), binds it and reports taps.
 */
public abstract class HorizontalRecyclerViewAdapter<T, VH extends ViewHolder> extends RecyclerView.Adapter<VH>
{
    protected Context context;
    protected List<T> data;
    private OnItemClickListener listener;
    private RecyclerView recyclerView;

    public HorizontalRecyclerViewAdapter(Context context)
    {
        this(context, null);
    }

    public HorizontalRecyclerViewAdapter(Context context, List<T> list)
    {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and getItem never see null.
        this.data = list != null ? list : new ArrayList<T>();
    }

    public abstract int getLayoutId();

    public abstract void bindItem(@NonNull VH holder, T item, int position);

    /**
     * onCreateViewHolder calls this only when getLayoutId returns 0.
     */
    public View createItemView()
    {
        return LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    }

    public void setData(List<T> list)
    {
        data = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public boolean isValidPosition(int position)
    {
        return position >= 0 && position < getItemCount();
    }

    public T getItem(int position)
    {
        // Out-of-range positions give null instead of throwing, so bindItem may receive a null
        // item.
        return isValidPosition(position) ? data.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setListener(OnItemClickListener listener)
    {
        setOnItemClickListener(listener);
    }

    public void notifyItemChangedAt(int position)
    {
        if (isValidPosition(position))
        {
            notifyItemChanged(position);
        }
    }

    /** Scrolls the attached list so the item at position shows. */
    public void locateItem(int position)
    {
        if (recyclerView != null && isValidPosition(position))
        {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Held only between attach and detach. locateItem does nothing while it is null.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = getLayoutId() != 0 ? LayoutInflater.from(context).inflate(getLayoutId(), parent, false) : createItemView();
        // This is always a plain ViewHolder behind an unchecked cast, so VH must be ViewHolder
        // itself, or callers taking VH get a ClassCastException.
        return (VH) new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position)
    {
        // Listeners are set again on every bind and read the holder's position at tap time. An
        // item that moved since binding reports its current position, and one being removed
        // (NO_POSITION) reports nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION)
                {
                    listener.onItemClick(v, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION)
                {
                    listener.onItemLongClick(v, pos);
                }
                // The long press is consumed even with no listener, so no click follows it.
                return true;
            }
        });
        bindItem(holder, getItem(position), position);
    }
}
