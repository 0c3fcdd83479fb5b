/*
 * Grid of photos and videos, one DurationImageView per item, tagged with its position on bind.
 * Videos show their duration and photos are bound with zero. A tap looks up the AlbumListSource
 * for the latest PagingState id and sends "click_photo" or "click_video" with the item's resource
 * URI.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.photodb.AlbumItem;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.photodb.VideoItem;
import com.elnenor.album.picker.AlbumListSource;
import com.elnenor.album.picker.PagingState;
import com.elnenor.utils.ScreenScaleUtils;

import com.elnenor.album.picker.MessageSource;

import java.util.ArrayList;

public class SystemAlbumItemAdapter extends RecyclerView.Adapter {
    private ArrayList<AlbumItem> items;
    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // The position comes from the tag set in onBindViewHolder.
            int position = (int) v.getTag();
            Object item = getItem(position);
            MessageSource control = MessageSource.find(PagingState.getLatestId());
            if (control != null && control instanceof AlbumListSource) {
                MessageSource.Message callback = control.obtainMessage();
                callback.reset();
                if (item instanceof PhotoItem) {
                    callback.key = "click_photo";
                    callback.data = ((PhotoItem) item).getResUri();
                } else if (item instanceof VideoItem) {
                    callback.key = "click_video";
                    callback.data = ((VideoItem) item).getResUri();
                }
                // The message is sent for any item; a null item, or one that is neither photo nor
                // video, goes out with no key or data set here.
                control.sendMessage(callback);
            }
        }
    };

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DurationImageView view = new DurationImageView(parent.getContext());
        view.setOnTouchListener(clickListener);
        // Square cells on the 1080-wide scale, the same size as the photo grid in
        // MyAlbumItemAdapter.
        int size = ScreenScaleUtils.scaleByWidth1080(356);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView != null) {
            Object item = getItem(position);
            itemView.setTag(position);
            if (item != null && itemView instanceof DurationImageView) {
                if (item instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) item;
                    ((DurationImageView) itemView).setImage(videoItem.getResUri());
                    ((DurationImageView) itemView).setDuration(videoItem.getDuration());
                } else if (item instanceof PhotoItem) {
                    // Photos are bound with a duration of 0, which clears any duration left from a
                    // recycled video cell.
                    PhotoItem photoItem = (PhotoItem) item;
                    ((DurationImageView) itemView).setImage(photoItem.getResUri());
                    ((DurationImageView) itemView).setDuration(0L);
                }
            }
        }
    }

    private Object getItem(int position) {
        Object item = null;
        if (items != null && position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Replaces the list and redraws the whole grid.
     */
    public void setItems(ArrayList<AlbumItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
