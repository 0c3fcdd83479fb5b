/*
 * Lists albums, one row each, with cover image, display name and item count. Each row stores its
 * position as its tag when it is bound. The single click handler reads that tag back, looks up the
 * album and passes both to OnAlbumClickListener.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import cn.garmevio.albumlibs.model.Album;

import com.elnenor.camera21lite.R;

import java.util.ArrayList;

public class AlbumFolderAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<Album> albums;
    private OnAlbumClickListener listener;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageTitleSizeView view = new ImageTitleSizeView(parent.getContext());
        view.setTitleColor(ThemeColors.getBlack());
        view.setSizeTextColor(0xffaaaaaa);
        view.setBackgroundResource(R.drawable.photo_directory_selector);
        // One handler serves every row; the row is identified in onClick by its tag, not by a
        // listener per row.
        view.setOnClickListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView != null && itemView instanceof ImageTitleSizeView) {
            ImageTitleSizeView titleSizeView = (ImageTitleSizeView) itemView;
            // The position at bind time is stored here and read back by onClick.
            titleSizeView.setTag(position);
            Album album = getAlbum(position);
            if (album != null) {
                ((ImageTitleSizeView) itemView).setImage(album.getCoverPath());
                ((ImageTitleSizeView) itemView).setTitle(album.getDisplayName());
                ((ImageTitleSizeView) itemView).setSize(album.getCount());
            }
        }
    }

    /**
     * Returns null when no list is set or the position is out of range, so onClick can pass a null
     * album to the listener.
     */
    private Album getAlbum(int position) {
        Album album = null;
        if (albums != null && position >= 0 && position < albums.size()) {
            album = albums.get(position);
        }
        return album;
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ImageTitleSizeView) {
            int position = (int) v.getTag();
            Album album = getAlbum(position);
            if (listener != null) {
                listener.onAlbumClick(album, position);
            }
            // The tapped row is rebound after the listener runs.
            notifyItemChanged(position);
        }
    }

    /**
     * Does not notify the adapter, so the list only redraws after the caller triggers a change
     * notification.
     */
    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(Album album, int position);
    }
}
